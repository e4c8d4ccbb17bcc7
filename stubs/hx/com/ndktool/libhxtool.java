// Stand-in for the native library that hides the request-signing key: it decodes nothing and holds no key; getString() returns the key from the system property hxtool.key.
package hx.com.ndktool;

public class libhxtool {

    public String getString() {
        return System.getProperty("hxtool.key");
    }
}
