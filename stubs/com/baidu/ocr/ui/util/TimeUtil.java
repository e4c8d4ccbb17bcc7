// Stand-in for com.baidu.ocr.ui.util.TimeUtil (OCR camera UI library): the dates printed in watermarks and put into file names.
package com.baidu.ocr.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 水印时间, e.g. 2024-03-07 14:05:09
     */
    public static String getShuiYinNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 文件名时间, e.g. 20240307140509
     */
    public static String getStringDateShort2() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
