/*
 * Read-only holder of a reply's result code and message.
 */
package com.ixvorio.register.bean;

/**
 * 接口返回的公共部分：结果码与提示信息
 */
public class BaseBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
