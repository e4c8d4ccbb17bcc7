// Stand-in for the LemonHello dialog library's dialog window (net.lemonsoft.lemonhello): a platform AlertDialog, written from the app's callers.
package net.lemonsoft.lemonhello;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * The shown dialog. With one action its button is the positive one; with two, the first is the
 * negative and the second the positive. A tap calls
 * the action's delegate and leaves the dialog open: the delegate closes it with hide(). The
 * dialog cannot be cancelled with Back or a tap outside.
 */
public class LemonHelloView {

    private static final int[] TWO = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};

    private final Context context;
    private final LemonHelloInfo info;
    private AlertDialog dialog;

    LemonHelloView(Context context, LemonHelloInfo info) {
        this.context = context;
        this.info = info;
    }

    void show() {
        // A finished screen shows no dialog, e.g. the install prompt that comes 300 ms after the
        // app has exited for the installer.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false);
        if (info.getTitle() != null && !info.getTitle().isEmpty()) {
            builder.setTitle(info.getTitle());
        }
        if (info.getContent() != null && !info.getContent().isEmpty()) {
            builder.setMessage(info.getContent());
        }
        final List<LemonHelloAction> actions = info.getActions();
        final int[] places = places(actions.size());
        for (int i = 0; i < actions.size(); i++) {
            // the real listener is set after show()
            if (places[i] == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(actions.get(i).getTitle(), null);
            } else {
                builder.setPositiveButton(actions.get(i).getTitle(), null);
            }
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        for (int i = 0; i < actions.size(); i++) {
            final LemonHelloAction action = actions.get(i);
            Button button = dialog.getButton(places[i]);
            if (action.getTitleColor() != LemonHelloAction.DEFAULT_COLOR) {
                button.setTextColor(action.getTitleColor());
            }
            // replaces the dialog's own listener, which would close it on every tap
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        action.getDelegate().onClick(LemonHelloView.this, info, action);
                    } catch (FileNotFoundException e) {
                        Log.e("LemonHelloView", "action failed", e);
                    }
                }
            });
        }
    }

    private static int[] places(int count) {
        if (count == 1) {
            return new int[]{DialogInterface.BUTTON_POSITIVE};
        }
        return TWO;
    }

    /**
     * Closes the dialog.
     */
    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
