/*
 * Bundle keys and constants for the activation flow: the caller fills a Bundle with these
 * u-prefixed keys, UActivatePhoneNumSdk checks the required ones, and the whole Bundle then
 * travels between the activities under ACTION_DATA.
 */
package com.lanleren.b.sdk.activate.api;

/**
 * 激活SDK使用的参数键名及常量
 */
public class UActivateConstant {

    // 订单号, 必传
    public final static String ORDER_NO = "uOrderNo";

    public final static String ACTIVATE_ACCOUNT = "uAccount";

    // 客户标识, 必传
    public final static String CUST_ID = "uCustId";

    // 入网协议地址
    public final static String PROTOCOL = "uProtocol";

    public final static String DETAIL = "uDetail";

    // 号码, 必传
    public final static String PHONE_NUM = "uPhoneNum";

    // ICCID, 必传
    public final static String ICCID = "uIccid";

    // 省份
    public final static String PROVINCE = "uProvince";

    // 城市
    public final static String CITY = "uCity";

    // 县区
    public final static String DISTRICT = "uDistrict";

    // 纬度
    public final static String LATITUDE = "uLatitude";

    // 经度
    public final static String LONGITUDE = "uLongitude";

    /**
     * Key under which the caller's whole params Bundle is carried as an Intent extra from page to
     * page.
     */
    public static final String ACTION_DATA = "uData";

    public static final int CODE_PERMISSION_CAMERA = 0x62;
}
