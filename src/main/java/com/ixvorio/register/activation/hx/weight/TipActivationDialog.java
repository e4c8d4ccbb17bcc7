/*
 * Shows a tip dialog that a touch outside does not close and whose button dismisses it. The
 * content view, the button handler and the dismiss listener are all set in onCreate, which runs
 * when the dialog is first shown, so setOnListener can be called before or after construction.
 */
package com.ixvorio.register.activation.hx.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvorio.register.activation.R;

/**
 * 活体检测前的提示
 */
public class TipActivationDialog extends Dialog {
    private dialogInterface mListener;

    public TipActivationDialog(Context context) {
        super(context, R.style.dialogConfirmStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tipactivation);
        setCanceledOnTouchOutside(false);
        Button knowBtn = findViewById(R.id.tip_know_btn);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Any dismissal, by the button or otherwise, reaches the listener here. The null check
        // lets the dialog work without a listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.dialogIsDismiss();
                }
            }
        });
    }

    public void setOnListener(dialogInterface listener) {
        this.mListener = listener;
    }

    public interface dialogInterface {
        /**
         * 提示关闭
         */
        void dialogIsDismiss();
    }
}
