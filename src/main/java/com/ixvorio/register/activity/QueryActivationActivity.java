/*
 * Result page for one card's activation state, chosen by a status string and a phone number
 * carried in the starting Intent. The extras are read in initViews, which BaseActivity.onCreate
 * calls after the layout is set. Each known status picks an image, a title and a sentence that
 * embeds the phone number.
 */
package com.ixvorio.register.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvorio.register.R;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;
import com.ixvorio.register.base.BaseActivity;

/**
 * @description:激活结果页面
 */

public class QueryActivationActivity extends BaseActivity {

    /**
     * Intent extra keys; senders must use these constants for initViews to find the values.
     */
    public static final String QUERY_STATUS = "query_status";
    public static final String QUERY_PHONE = "query_phone";

    private ImageView queryImg;
    private TextView titleTv;
    private TextView contentTv;
    private String status = "";
    private String phone = "";

    @Override
    protected int getResourceId() {
        return R.layout.activity_query;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.txt_query_activation);
    }

    @Override
    protected void initViews() {
        queryImg =  findViewById(R.id.img_query);
        titleTv = findViewById(R.id.tv_query_title);
        contentTv = findViewById(R.id.tv_query_content);
        // These extras replace the empty defaults above. They are read here because
        // BaseActivity.onCreate calls initViews once the layout is set.
        status = getIntent().getStringExtra(QUERY_STATUS);
        phone = getIntent().getStringExtra(QUERY_PHONE);
        // "-1" and "-2" come from PhoneQueryActivity's handling of reply codes. "0" to "3" are the
        // server's own activation status. A status matching no case leaves the layout's default
        // image and text.
        switch (status) {
            case "-1":
                queryImg.setImageResource(R.mipmap.img_not_content);
                titleTv.setText(getResources().getString(R.string.txt_phone_not_found));
                // The body text is built as a shared prefix string, then the phone, then a
                // status-specific suffix string.
                contentTv.setText(getResources().getString(R.string.txt_query) + phone + getResources().getString(R.string.txt_phone_not_found_query));
                break;
            case "-2":
                queryImg.setImageResource(R.mipmap.img_not_found);
                titleTv.setText(getResources().getString(R.string.txt_not_found));
                contentTv.setText(getResources().getString(R.string.txt_query) + phone + getResources().getString(R.string.txt_not_found_query));
                break;
            case "0":
                queryImg.setImageResource(R.mipmap.img_not_active);
                titleTv.setText(getResources().getString(R.string.txt_not_activation));
                contentTv.setText(getResources().getString(R.string.txt_query) + phone + getResources().getString(R.string.txt_not_activation_query));
                break;
            case "1":
                queryImg.setImageResource(R.mipmap.img_loading);
                titleTv.setText(getResources().getString(R.string.txt_loading));
                contentTv.setText(getResources().getString(R.string.txt_query) + phone + getResources().getString(R.string.txt_loading_query));
                break;
            case "2":
                queryImg.setImageResource(R.mipmap.img_success);
                titleTv.setText(getResources().getString(R.string.txt_success_activation));
                contentTv.setText(getResources().getString(R.string.txt_query) + phone + getResources().getString(R.string.txt_success_activation_query));
                break;
            case "3":
                queryImg.setImageResource(R.mipmap.img_fail);
                titleTv.setText(getResources().getString(R.string.txt_fail_activation));
                contentTv.setText(getResources().getString(R.string.txt_query) + phone + getResources().getString(R.string.txt_fail_activation_query));
                break;
        }
    }

    /**
     * This screen has no controls of its own; the back arrow is wired by BaseActivity.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the stack that BaseActivity.onCreate added it to.
        ActivityManagerUtil.getAppManager().finishActivity(this);
    }
}
