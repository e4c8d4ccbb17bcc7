package com.ixvorio.register.activation.hx.utils;

import com.ixvorio.register.activation.hx.bean.RequestResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口返回的数据
 */
public class ResultUtils {

    /** Code of a reply that is not a JSON object. */
    public static final int PARSE_ERROR = -1;

    /**
     * @param result the reply text {code, msg, datas}
     * @return the bean, never null; a reply that cannot be read gives code -1
     */
    public static RequestResultBean GetResultBean(String result) {
        RequestResultBean bean = new RequestResultBean();
        try {
            if (result == null) {
                throw new JSONException("no result");
            }
            JSONObject json = new JSONObject(result);
            bean.setCode(json.optInt("code", PARSE_ERROR));
            bean.setMsg(json.isNull("msg") ? "" : json.optString("msg"));
            // An object or array keeps its JSON text, a string its own text.
            Object datas = json.opt("datas");
            bean.setDatas(datas == null || datas == JSONObject.NULL ? "" : datas.toString());
        } catch (JSONException e) {
            LogUtils.e("ResultUtils", "bad result: " + result);
            bean.setCode(PARSE_ERROR);
            bean.setMsg("数据解析错误");
        }
        return bean;
    }
}
