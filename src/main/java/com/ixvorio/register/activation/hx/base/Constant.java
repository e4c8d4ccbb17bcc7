package com.ixvorio.register.activation.hx.base;

import hx.com.ndktool.libhxtool;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 * Every String starts as "" (never null).
 */
public class Constant {

    /**
     * 请求签名密钥
     */
    public static String secretKey = new libhxtool().getString();

    /**
     * 人脸识别授权
     */
    public static String licenseID = "ixvorio-register-face-android";
    public static String licenseFileName = "face-android.license";

    /**
     * BoYuan SDK customer id and account, from the app config (CheckNewVersion).
     */
    public static String HXLX = "";
    public static String HXLX_ACCOUNT = "";

    /**
     * 激活号码和ICCID
     */
    public static String JHPHONE = "";
    public static String JHICCID = "";
    /**
     * The ICCID digits and the phone number typed on phone entry.
     */
    public static String ICCIDTY = "";
    public static String PRODUCTNUMBER = "";

    /**
     * 开卡信息
     */
    public static String NUMBERFEE = "0";
    public static String PRODUCTID = "";
    public static String PRODUCTNAME = "";
    public static String ORDERSTATUS = "";
    public static String ORDERID = "";
    public static String chnlCode = "";

    /**
     * 是否允许上传本地图片
     */
    public static int CANLOCALUPLOADFLAG = 0;

    /**
     * 活体照片
     */
    public static String PICNAMEHAND = "";
    public static List<String> ACTIONID = new ArrayList<>();

    /**
     * 签名
     */
    public static String OLD_USER_NAME = "";
    public static String OLD_MSG = "";
    public static String OLD_USER_SIGN = "";
    public static String OLD_USER_SIGN_TIME = "";
}
