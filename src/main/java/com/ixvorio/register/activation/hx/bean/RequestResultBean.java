package com.ixvorio.register.activation.hx.bean;

/**
 * 接口返回
 */
public class RequestResultBean {

    private int code;
    private String msg = "";
    private String datas = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @return the JSON text of datas ("" when there is none), never null
     */
    public String getDatas() {
        return datas;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }
}
