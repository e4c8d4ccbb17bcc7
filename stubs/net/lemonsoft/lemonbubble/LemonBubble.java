// Stand-in for the LemonBubble progress-bubble library (net.lemonsoft.lemonbubble): one progress or message window on the platform's dialogs, written from the app's callers.
package net.lemonsoft.lemonbubble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows one bubble at a time: a new one replaces the one shown. The progress bubble stays until
 * hide(); the right/error bubbles close themselves after the given time. Calls from other threads
 * are handed to the main thread.
 */
public class LemonBubble {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog current;

    private LemonBubble() {
    }

    /**
     * A round progress bubble with text, which Back can close.
     */
    public static void showRoundProgress(Context context, String text) {
        showRoundProgress(context, text, true);
    }

    /**
     * @param cancelable whether Back can close it (false: only hide() closes it)
     */
    public static void showRoundProgress(final Context context, final String text, final boolean cancelable) {
        onMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setIndeterminate(true);
                dialog.setMessage(text);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(false);
                replace(dialog);
            }
        });
    }

    /**
     * A success bubble with text, closing itself after ms milliseconds.
     */
    public static void showRight(Context context, String text, int ms) {
        showMessage(context, text, android.R.drawable.checkbox_on_background, ms);
    }

    /**
     * An error bubble with text, closing itself after ms milliseconds.
     */
    public static void showError(Context context, String text, int ms) {
        showMessage(context, text, android.R.drawable.ic_delete, ms);
    }

    /**
     * Closes the bubble shown, if any.
     */
    public static void hide() {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss(current);
                current = null;
            }
        });
    }

    private static void showMessage(final Context context, final String text, final int icon, final int ms) {
        onMain(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new AlertDialog.Builder(context)
                        .setIcon(icon)
                        .setMessage(text)
                        .create();
                replace(dialog);
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // only if it is still the one shown
                        if (current == dialog) {
                            dismiss(dialog);
                            current = null;
                        }
                    }
                }, ms);
            }
        });
    }

    private static void replace(Dialog dialog) {
        dismiss(current);
        dialog.show();
        current = dialog;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
