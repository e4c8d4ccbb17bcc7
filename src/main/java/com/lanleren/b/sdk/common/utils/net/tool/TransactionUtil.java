/*
 * Builds transaction ids from a fixed ten-character prefix, the current time as yyyyMMddHHmmss and
 * a four-digit random suffix. It checks an id by where the prefix sits and by parsing the text
 * between prefix and suffix as that timestamp.
 */
package com.lanleren.b.sdk.common.utils.net.tool;

import java.text.SimpleDateFormat;
import java.util.Random;

public class TransactionUtil {
	/**
	 * transid 前缀
	 */
	private static final String TRANSID_PREFIX = "6099075116";

	/**
	 * 生成 transid: 前缀 + 时间戳 + 四位随机数
	 * 
	 * @return
	 */
	public static String getTransid() {
		return TRANSID_PREFIX + StringUtil.getTimeStamp()
				+ getRandomFourNum();
	}

	/**
	 * 获取四位随机数
	 * 
	 * @return
	 */
	private static String getRandomFourNum() {
		Random ra = new Random();
		int randomNum = ra.nextInt(10000); // 四位随机数
		return String.format("%04d", randomNum);
	}

	/**
	 * 验证transID是否正确
	 * 
	 * @param transid
	 * @return
	 */
	public static boolean checkTransId(String transid) {
		if (ValidateUtil.StrisNull(transid)) {
			return false;
		}
		if (transid.indexOf(TRANSID_PREFIX)!=0)
			return false;
		int index = 10;
		// The random part is always four characters, so a 28-character id yields time text from
		// index 10 to 24.
		int index1 = transid.length() - getRandomFourNum().length();
		if (index1 < index)
			return false;
		String time = transid.substring(index, index1);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			format.parse(time);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
