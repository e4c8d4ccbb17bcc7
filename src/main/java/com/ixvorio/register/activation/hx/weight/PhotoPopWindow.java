/*
 * Shows an image file in a focusable popup centred on screen and dims the host window to half
 * opacity. Dismissing the popup restores full opacity and recycles the decoded bitmap. The context
 * must be an Activity, because it is cast to one to inflate views and reach the window.
 */
package com.ixvorio.register.activation.hx.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.utils.UriUtils;

public class PhotoPopWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private Bitmap bitmap;

    public PhotoPopWindow(Context context) {
        this.mContext = context;
    }

    public void show(String filePath) {
        View contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.pop_showphoto, null);
        // The true argument makes the popup focusable, so touches outside it and the back key
        // dismiss it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置弹出动画
        mPopupWindow.setAnimationStyle(R.style.AnimationPhotoShow);

        //ImageView
        ImageView mImageView = contentView.findViewById(R.id.popshowphoto_iv);
        // Each call decodes the file again and replaces the stored bitmap.
        Uri uriFromFile = UriUtils.getUriFromFilePath(filePath);
        bitmap = UriUtils.decodeUriAsBitmap(mContext, uriFromFile);
        mImageView.setImageBitmap(bitmap);

        //背景色
        ColorDrawable cd = new ColorDrawable(0xffffffff);
        mPopupWindow.setBackgroundDrawable(cd);

        //显示位置
        View rootView = ((Activity) mContext).getLayoutInflater().inflate(R.layout
                .activity_idinformatiionocrtow, null);
        // The popup is centred with zero offsets.
        mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // Dims the whole activity window while the popup is shown.
        backgroundAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
    }

    /**
     * 设置背景图片透明度
     *
     * @param alpha 透明度
     */
    public void backgroundAlpha(float alpha) {
        // The window attributes are read, changed and written back, because editing lp alone does
        // not update the window.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            // After dismiss the recycled bitmap cannot be drawn again, so a later show must decode
            // it afresh.
            if (null != bitmap)
                bitmap.recycle();
        }
    }

}
