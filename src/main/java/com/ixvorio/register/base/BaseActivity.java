/*
 * Shared base for the app's screens. It sets each screen's layout, wires a title bar with a back
 * arrow, and records the screen in ActivityManagerUtil's stack. onCreate runs setContentView, then
 * the title setup, then the subclass hooks initViews and initListener, so subclasses find their
 * views inflated and can attach listeners to views bound in initViews. It also offers helpers that
 * post toasts and a progress bubble to the UI thread and that turn request failures into messages.
 */
package com.ixvorio.register.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvorio.register.R;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;

import java.net.ConnectException;

import net.lemonsoft.lemonbubble.LemonBubble;

import org.xutils.ex.HttpException;

/**
 * @Description 基础Activity
 */
public abstract class BaseActivity extends Activity {

    public ImageView backImg;
    private TextView titleTv;
    private RelativeLayout titleLayout;
    /**
     * Holds the most recent toast created by showToast.
     */
    private Toast mToast = null;
    /**
     * 布局文件id
     */
    protected abstract int getResourceId();

    /**
     * 标题
     */
    protected abstract String getContentTitle();

    /**
     * 控件初始化
     */
    protected abstract void initViews();

    /**
     * 事件监听
     */
    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the title bar by id. Every
        // subclass layout therefore needs title_layout, layout_txt_title and layout_iv_back, since
        // methods are called on the back arrow and the title view.
        setContentView(getResourceId());
        //初始化VIew
        initView();
        // The light status bar flag asks the system to draw dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //将全部页面都记入栈
        ActivityManagerUtil.getAppManager().addActivity(this);
    }

    /**
     * 界面初始化
     */
    private void initView() {
        getContentTitle();
        titleLayout = findViewById(R.id.title_layout);
        titleTv = findViewById(R.id.layout_txt_title);
        backImg = findViewById(R.id.layout_iv_back);
        backImg.setOnClickListener(view -> finish());
        // A null title is shown as empty text.
        titleTv.setText(getContentTitle() == null ? "" : getContentTitle());
        //加载具体页面上各自Layout View
        initViews();
        //事件加载，按钮等交互按钮初始化
        initListener();
    }


    /**
     * 内存管理策略
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_MODERATE closes every recorded screen; other levels just reach the
        // framework handler.
        if (level == TRIM_MEMORY_MODERATE) {
            ActivityManagerUtil.getAppManager().finishAllActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 展示吐司
     */
    public void showToast(final CharSequence text) {
        // Null or empty text shows nothing.
        if (text == null || text.equals("")) {
            return;
        }
        //注意：runOnUiThread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
                mToast.show();
            }
        });
    }

    /**
     * 加载Dialog
     */
    public void showWaiteWithText(final String text) {
            //加载时的提示语言content
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Pairs with dismissWaitDialog, which hides the bubble through the same
                    // UI-thread posting.
                    LemonBubble.showRoundProgress(BaseActivity.this,text);
                }
            });
    }

    /**
     * dissmiss Dialog
     */
    public void dismissWaitDialog() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LemonBubble.hide();
                    }
                });
    }

    /**
     * @param throwable error information
     */
    public void handleError(Throwable throwable) {
        // A ConnectException gets a hint to check the connection; every other failure gets the
        // generic network message.
        if (throwable instanceof HttpException) {
            showToast("网络错误");
        } else if (throwable instanceof ConnectException) {
            showToast("请检查网络连接");
        } else {
            showToast("网络错误");
        }
    }

    /**
     * @return status bar height
     */
    private int getStatusHeight() {
        // Stays -1 when the system has no status_bar_height dimension.
        int statusHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

}
