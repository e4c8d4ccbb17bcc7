package com.ixvorio.register.activation.hx.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvorio.register.activation.hx.bean.RequestResultBean;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.ResultUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * What the hx screens' tests share: finding dialogs, making pictures, a network without cleartext
 * (waiting is Screens.waitFor).
 */
public class HxTestSupport {

    /** The shown alert whose title or message contains text, or null. */
    public static AlertDialog alertWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                ShadowAlertDialog s = shadowOf((AlertDialog) d);
                if (String.valueOf(s.getTitle()).contains(text) || String.valueOf(s.getMessage()).contains(text)) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** A network that carries no cleartext: plain HTTP goes to a proxy that isn't there. */
    public static void noCleartext() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** A plain JPEG of one colour, as a camera or the face SDK would hand over. */
    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void writeJpeg(String path, int color) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(jpeg(color));
        out.close();
    }

    /** Uploads a picture as the face step does (type 3) and gives its picture id. */
    public static String uploadFacePicture(File dir, String fileName) throws Throwable {
        File file = new File(dir, fileName + ".jpg");
        writeJpeg(file.getPath(), 0xFF808080);
        RequestParams params = new RequestParams("https://backend.example/api/uploadFileSas");
        params.setMultipart(true);
        params.addQueryStringParameter("fileName", fileName);
        params.addBodyParameter("fechType", "1");
        params.addBodyParameter("type", "3");
        RequestAddHeader.addHeader("", "", params);
        params.addBodyParameter("clientFile", file, null);
        RequestResultBean bean = ResultUtils.GetResultBean(x.http().postSync(params, String.class));
        return new JSONObject(bean.getDatas()).getString("picnamehand");
    }

    /** A finger stroke from (x0, y0) to (x1, y1) on the view. */
    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
