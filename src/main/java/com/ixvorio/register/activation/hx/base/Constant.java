package com.ixvorio.register.activation.hx.base;

import hx.com.ndktool.libhxtool;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量：the values the screens hand on to each other during one registration.
 * Every String starts as "" (never null), so the readers may compare and concatenate freely.
 */
public class Constant {

    /**
     * 请求签名密钥：read from the native tool; PhoneConfirmActivity sets it again on creation.
     */
    public static String secretKey = new libhxtool().getString();

    /**
     * 人脸识别 licence: the face SDK's licence id and the licence file's name in the assets.
     */
    public static String licenseID = "ixvorio-register-face-android";
    public static String licenseFileName = "face-android.license";

    /**
     * BoYuan SDK customer id and account, from the app config (CheckNewVersion).
     */
    public static String HXLX = "";
    public static String HXLX_ACCOUNT = "";

    /**
     * 激活号码和ICCID (set by the phone lookup).
     */
    public static String JHPHONE = "";
    public static String JHICCID = "";
    /**
     * The ICCID digits and the phone number typed on phone entry.
     */
    public static String ICCIDTY = "";
    public static String PRODUCTNUMBER = "";

    /**
     * 开卡信息 (getSvcNumAndCardInfo). The number fee starts at "0": a card without a lookup goes
     * on to face liveness.
     */
    public static String NUMBERFEE = "0";
    public static String PRODUCTID = "";
    public static String PRODUCTNAME = "";
    public static String ORDERSTATUS = "";
    public static String ORDERID = "";
    public static String chnlCode = "";

    /**
     * 是否允许上传本地图片 (appCanLocalUpload's uploadConfig), handed to the OCR camera.
     */
    public static int CANLOCALUPLOADFLAG = 0;

    /**
     * 活体照片：the best picture's name, and the ids of the two action pictures (set by face
     * liveness before the notification screen reads them).
     */
    public static String PICNAMEHAND = "";
    public static List<String> ACTIONID = new ArrayList<>();

    /**
     * 签名：the customer's name, and the accepted signature ("1" once accepted, "0" not matching).
     */
    public static String OLD_USER_NAME = "";
    public static String OLD_MSG = "";
    public static String OLD_USER_SIGN = "";
    public static String OLD_USER_SIGN_TIME = "";
}
