package com.ixvorio.register.activation.hx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * @return now as yyyyMMddHHmmssSSS, for file names (two pictures taken within one second get
     *         different names)
     */
    public static String getStringDateShort2() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * @return today as yyyyMMdd
     */
    public static String getStringDateShort3() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
