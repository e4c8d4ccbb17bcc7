package com.ixvorio.register.activation.hx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class MachesUtil {

    private static final Pattern NUM_LETT = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern TIME = Pattern.compile("^\\d{8}$");

    /**
     * @return true when str is made of digits and Latin letters only (and is not empty)
     */
    public static boolean IsNumLett(String str) {
        return str != null && NUM_LETT.matcher(str).matches();
    }

    /**
     * @return true for an 11-digit mainland mobile number (1, then 3 to 9, then 9 digits)
     */
    public static boolean IsPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * @return true when time is a real date written yyyyMMdd (e.g. 20991231; not 20230231)
     */
    public static boolean IsTime(String time) {
        if (time == null || !TIME.matcher(time).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(time);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
