// Stand-in for the LemonHello dialog library (net.lemonsoft.lemonhello): a small working dialog on the platform's AlertDialog, written from the app's callers.
package net.lemonsoft.lemonhello;

/**
 * Entry point: LemonHello.getWarningHello(title, content).addAction(...).show(context).
 */
public class LemonHello {

    private LemonHello() {
    }

    /**
     * @return a warning dialog's description, to which addAction adds the buttons
     */
    public static LemonHelloInfo getWarningHello(String title, String content) {
        return new LemonHelloInfo(title, content);
    }
}
