package com.lanleren.b.sdk.activate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.md5.Encrypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the BoYuan SDK tests share: the app's card lookup that precedes the SDK, and waiting. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /**
     * The app's lookup of a card, on the stand-in's port 80: the server's BoYuan steps act on the BOYU
     * card looked up last.
     */
    public static JSONObject lookUp(String number, String iccid) throws Exception {
        String body = new JSONObject().put("svcNumber", number).put("iccid", iccid).toString();
        String timestamp = String.valueOf(System.currentTimeMillis());
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://api.example/hx-yy/internal/subsNumber/querySupplierActive").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        c.setRequestProperty("token", "");
        c.setRequestProperty("timestamp", timestamp);
        c.setRequestProperty("sign", Encrypt.MD5(Constant.secretKey + timestamp + body));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** The next screen of that class started by anyone (the started ones before it are dropped), or null. */
    public static Intent nextStarted(String screen) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen)) {
                return i;
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
