package com.lanleren.b.sdk.activate.api.listener;

import com.lanleren.b.sdk.activate.api.result.UActivateResult;

/**
 * 开户结果回调
 */
public interface UActivateResultListener {

    /**
     * 激活流程完结回调
     */
    void onFinish(UActivateResult result);
}
