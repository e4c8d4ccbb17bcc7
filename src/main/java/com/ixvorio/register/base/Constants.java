/*
 * Holds the server base address, the endpoint URLs built from it, and app-wide names and paths.
 */
package com.ixvorio.register.base;

import android.os.Environment;

import java.io.File;

public class Constants {

    public static String IP = "https://api.example/hx-yy/";

    /**
     * The endpoints are joined to IP once, when the class loads, so reassigning IP later does not
     * change them.
     */
    public static String QUERYBYTYPEKEY = IP + "gn/gnSysConfig/queryByTypeKey";

    public static String QUERYSUPPLIERACTIVE = IP + "internal/subsNumber/querySupplierActive";//获取卡信息

    public static String UPDACTIVATESTATUS = IP +"internal/subsNumber/updActivateStatus";//修改卡激活状态


    public static String APPNAME = "HXJHAPP";
    /**
     * Computed at class load from the external storage root.
     */
    public static final String FILEAPPPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "activation/app/";
}
