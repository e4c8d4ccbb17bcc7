package com.lanleren.b.sdk.common.utils.net.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static final String EMPTY_STRING = "";

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * 判断字符串是否为null、空或仅包含空白字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((!Character.isWhitespace(str.charAt(i)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * <p>
	 * Checks if a String is not empty (""), not null and not whitespace only.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.isNotBlank(null)      = false
	 * StringUtils.isNotBlank(&quot;&quot;)        = false
	 * StringUtils.isNotBlank(&quot; &quot;)       = false
	 * StringUtils.isNotBlank(&quot;bob&quot;)     = true
	 * </pre>
	 * 
	 * @param str
	 *            the String to check, may be null
	 * @return <code>true</code> if the String is not empty and not null and not
	 *         whitespace
	 */
	public static boolean isNotBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return false;
		}
		for (int i = 0; i < strLen; i++) {
			if ((!Character.isWhitespace(str.charAt(i)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * Checks if a String is empty ("") or null.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.isEmpty(null)      = true
	 * StringUtils.isEmpty(&quot;&quot;)        = true
	 * StringUtils.isEmpty(&quot; &quot;)       = false
	 * StringUtils.isEmpty(&quot;bob&quot;)     = false
	 * StringUtils.isEmpty(&quot;  bob  &quot;) = false
	 * </pre>
	 * 
	 * @param str
	 *            the String to check, may be null
	 * @return <code>true</code> if the String is empty or null
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * <p>
	 * Checks if a String is not empty ("") and not null.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.isNotEmpty(null)      = false
	 * StringUtils.isNotEmpty(&quot;&quot;)        = false
	 * StringUtils.isNotEmpty(&quot; &quot;)       = true
	 * StringUtils.isNotEmpty(&quot;bob&quot;)     = true
	 * StringUtils.isNotEmpty(&quot;  bob  &quot;) = true
	 * </pre>
	 * 
	 * @param str
	 *            the String to check, may be null
	 * @return <code>true</code> if the String is not empty and not null
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 找出子字符串在字符串中的起始索引位置.
	 * 
	 * @param str
	 *            原始的字符串
	 * @param substr
	 *            要查找的子字符串
	 * @return 子字符串的起始索引位置 int: 获取子字符串索引
	 */
	public static int indexOf(String str, String substr) {
		if (str == null || substr == null) {
			return -1;
		}

		return str.indexOf(substr);
	}

	/**
	 * 找出子字符串在字符串中的起始索引位置.
	 * 
	 * @param str
	 *            原始的字符串
	 * @param substr
	 *            要查找的子字符串
	 * @param startIndex
	 *            开始查找的起始的位置
	 * @return 子字符串的起始索引位置 int: 获取子字符串索引
	 */
	public static int indexOf(String str, String substr, int startIndex) {
		if (str == null || substr == null) {
			return -1;
		}

		// An empty substr searched past the end reports str.length(), not -1.
		if (substr.length() == 0 && startIndex >= str.length()) {
			return str.length();
		}

		return str.indexOf(substr, startIndex);
	}

	/**
	 * 截取子串, 负数索引从字符串末尾开始计算.
	 * 
	 */

	public static String substring(String str, int start, int end) {
		if (str == null) {
			return null;
		}

		if (end < 0) {
			end += str.length();
		}

		if (start < 0) {
			start += str.length();
		}

		if (end > str.length()) {
			end = str.length();
		}

		if (start > end) {
			return "";
		}

		if (start < 0) {
			start = 0;
		}

		if (end < 0) {
			end = 0;
		}

		return str.substring(start, end);
	}

	/**
	 * 判断一个字符串中是否包含另外一个字符串.
	 * 
	 * @param str
	 *            原始的字符串
	 * @param searchStr
	 *            要查询的字符串
	 * @return true 包含给定的字符串,false 不包含给定的字符串 boolean: 包含给定的字符串
	 */
	public static boolean contains(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return false;
		}

		return str.indexOf(searchStr) >= 0;
	}

	/**
	 * 检查给定的字符串的内容只包含数字.
	 * 
	 * @param str
	 *            要检查的字符串
	 * @return true 字符串仅包含数字字符
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}

		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(str.charAt(i)) == false) {
				return false;
			}
		}

		return true;
	}
	public static String  getTimeStamp(){
		return  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	public static String  getEightTimeStamp(){
		return  new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
	/**
	 * Last day of the current month plus "235959". In a non-leap February it gives the 28th.
	 */
	public static String  getLastDayOfMonth(){
		
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		String defaultStartDate=format.format(calendar.getTime())+"235959"; 
		return defaultStartDate;
	}
	/**
	 * First day of the next month plus "000000". In December the calendar rolls over to January of
	 * the following year.
	 */
	public static String getNextMonthFrist(){
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String defaultStartDate=format.format(calendar.getTime())+"000000"; 
		return defaultStartDate;
	}
	/**
	 * Any failure, including null or overflow, returns 0, which cannot be told apart from a parsed
	 * "0".
	 */
	public static int toInt(String source) {
		try {
			return Integer.parseInt(source);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Matches exactly 11 digits beginning with 1705.
	 */
	public static boolean is1705MobileNo(String moblie) {
		if (moblie == null || "".equals(moblie)) {
			return false;
		}
		Pattern pattern =Pattern.compile("^(1705)\\d{7}$");
		Matcher matcher= pattern.matcher(moblie);
		return matcher.matches();
	}
	
	/**
	 * True only when date (yyyyMMddHHmmss) is later than now. An unparseable date is logged and
	 * leaves the result true. A new SimpleDateFormat is made per call because the class is not
	 * thread-safe.
	 */
	public static boolean matchDate(String date){
		boolean flag = true;
		try {
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime() - new Date().getTime() <= 0L){
				flag=false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	public static boolean matchDate1709(String date){
		boolean flag = true;
		try {
			if(new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime() - new Date().getTime() <= 0L){
				flag=false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Same rule as matchDate, but expects the "yyyy-MM-dd HH:mm:ss" layout.
	 */
	public static boolean matchDate1700(String date){
		boolean flag = true;
		try {
			if(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() - new Date().getTime() <= 0L){
				flag=false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Maps null to ""; other strings are returned unchanged.
	 */
	public static String checkNull(String str){
		if(str==null){
			str="";
		}
		return str;
	}
	
	
}
