package com.lanleren.b.sdk.common.utils.net.tool;

/**
 * 校验工具
 */
public class ValidateUtil {

    /**
     * 字符串为 null 或只含空白时为 true
     */
    public static boolean StrisNull(String str) {
        return str == null || str.trim().length() == 0;
    }
}
