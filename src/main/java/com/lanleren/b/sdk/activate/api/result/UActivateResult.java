/*
 * Result that UActivatePhoneNumSdk.postMessage fills and hands to the listener: isSuccess gives
 * the outcome, orderNo echoes the order, and desc holds either the validation message or the text
 * returned on success. toString prints all three fields.
 */
package com.lanleren.b.sdk.activate.api.result;

/**
 * 开户返回结果
 */

public class UActivateResult {

    private boolean isSuccess;

    private String orderNo;

    private String desc;

    public String getDesc() {
        return desc;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    @Override
    public String toString() {
        return "UActivateResult{" +
                "isSuccess=" + isSuccess +
                ", orderNo='" + orderNo + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
