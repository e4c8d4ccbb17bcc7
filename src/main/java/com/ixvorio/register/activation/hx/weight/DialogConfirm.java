/*
 * A non-cancelable confirmation dialog with a title, a message and up to three buttons. The
 * setters only store text and flags, and onCreate copies them into the views; onCreate runs on the
 * first show, so values set after that are not shown. Each show overload stores callbacks and
 * shows the dialog. Each button click runs its stored callback, if any, and then always dismisses.
 */
package com.ixvorio.register.activation.hx.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvorio.register.activation.R;

public class DialogConfirm extends Dialog implements View.OnClickListener {

    /**
     * Bound to the view with id positiveButton, so its click runs mCloseClickCallback.
     */
    private Button mDialogClose;
    /**
     * Bound to the view with id negativeButton, so its click runs mSureClickCallback.
     */
    private Button mDialogSure;
    private Button mDialogKnown;

    private TextView mDialogTitle;
    private TextView mDialogContent;
    /**
     * Set only by the two-argument show. A later one-argument show does not clear them.
     */
    private dialogSureClickCallback mCloseClickCallback, mSureClickCallback;
    private dialogSureClickCallback mKnownClickCallBack;
    private String mTitle, mContent;
    private String negativeButton;
    private String positiveButton;
    private String knownButton;
    /**
     * When true, onCreate shows the two-button pair and hides the known button. When false, the
     * layout's own visibility is kept.
     */
    private boolean hideKnownButton = false;

    public DialogConfirm(Context context) {
        super(context, R.style.dialogConfirmStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal);
        mDialogTitle = findViewById(R.id.title);
        mDialogContent = findViewById(R.id.message);
        mDialogSure = findViewById(R.id.negativeButton);
        mDialogClose = findViewById(R.id.positiveButton);
        mDialogKnown = findViewById(R.id.knownButton);
        mDialogSure.setOnClickListener(this);
        mDialogClose.setOnClickListener(this);
        mDialogKnown.setOnClickListener(this);

        // Only the true case changes visibility.
        if (hideKnownButton) {
            mDialogSure.setVisibility(View.VISIBLE);
            mDialogClose.setVisibility(View.VISIBLE);
            mDialogKnown.setVisibility(View.GONE);
        }

        // Null fields keep the layout's default text, so an unset title or label does not blank
        // the view.
        if (null != mTitle) {
            mDialogTitle.setText(mTitle);
        }
        if (null != mContent) {
            mDialogContent.setText(mContent);
        }

        if (null != negativeButton) {
            mDialogSure.setText(negativeButton);
        }

        if (null != positiveButton) {
            mDialogClose.setText(positiveButton);
        }

        if (null != knownButton) {
            mDialogKnown.setText(knownButton);
        }
        // Back and outside touches cannot close the dialog, so it closes only through a button
        // click.
        setCancelable(false);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setNegativeButton(String sure) {
        this.negativeButton = sure;
    }

    public void setPositiveButton(String close) {
        this.positiveButton = close;
    }

    public void setKnownButton(String known) {
        this.knownButton = known;
    }

    public void setHideKnownButton(boolean hideKnownButton) {
        this.hideKnownButton = hideKnownButton;
    }

    /**
     * The first argument handles the positiveButton click and the second handles the
     * negativeButton click.
     */
    public void show(dialogSureClickCallback mCloseClickCallback, dialogSureClickCallback mSureClickCallback) {
        this.mCloseClickCallback = mCloseClickCallback;
        this.mSureClickCallback = mSureClickCallback;
        show();
    }

    /**
     * 只有一个button的显示
     *
     * @param mSureClickCallback
     */
    public void show(dialogSureClickCallback mSureClickCallback) {
        // Only the known button's callback is set. Any two-button callbacks stored earlier stay in
        // place.
        this.mKnownClickCallBack = mSureClickCallback;
        show();
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch calls its callback before dismissing, so the callback runs while the dialog
        // is still showing.
        if (id == R.id.positiveButton) {
            if (null != mCloseClickCallback) {
                mCloseClickCallback.sureClick();
            }
            dismiss();
        } else if (id == R.id.negativeButton) {
            if (null != mSureClickCallback) {
                mSureClickCallback.sureClick();
            }
            dismiss();
        } else if (id == R.id.knownButton) {
            if (null != mKnownClickCallBack) {
                mKnownClickCallBack.sureClick();
            }
            dismiss();
        }
    }

    public interface dialogSureClickCallback {
        void sureClick();
    }
}
