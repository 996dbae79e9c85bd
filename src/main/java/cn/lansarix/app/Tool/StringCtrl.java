/*
 * Static helpers that split text around a marker, each using its first or last occurrence. When
 * the marker is missing, the Get variants return the whole input, while the Cut variants and
 * GetBetween return an empty string.
 */
package cn.lansarix.app.Tool;

public class StringCtrl {
	/**
	 * For "a=b=c" and "=", GetPart gives "a", GetPartRight gives "c", CutPart gives "b=c" and
	 * CutPartRight gives "a=b".
	 */
	public static String GetPart(String src, String sign) {
		int tloc1 = src.indexOf(sign);
		String reValue = src;
		if (tloc1 > -1)
			reValue = src.substring(0, tloc1);
		return reValue;
	}

	public static String GetPartRight(String src, String sign) {
		int tloc1 = src.lastIndexOf(sign);
		String reValue = src;
		if (tloc1 > -1)
			reValue = src.substring(tloc1 + sign.length());
		return reValue;
	}

	public static String CutPart(String src, String sign) {
		int tloc1 = src.indexOf(sign);
		String reValue = "";
		if (tloc1 > -1) {
			int tloc2 = tloc1 + sign.length();
			reValue = src.substring(tloc2);
		}
		return reValue;
	}

	public static String CutPartRight(String src, String sign) {
		int tloc1 = src.lastIndexOf(sign);
		String reValue = "";
		if (tloc1 > -1)
			reValue = src.substring(0, tloc1);
		return reValue;
	}

	/**
	 * 从字符串中取中间文本
	 * 
	 */
	public static String GetBetween(String src, String start, String end) {
		String reValue = "";
		int tloc1 = src.indexOf(start);
		if (tloc1 > -1) {
			// The end search starts after the start marker, so "x[1][2]" with "[" and "]" gives
			// "1".
			int tloc2 = src.indexOf(end, tloc1 + start.length());
			if (tloc2 > -1)
				reValue = src.substring((tloc1 + start.length()), tloc2);
		}
		return reValue;
	}

	// HEADER
	public final static String WWW_AUTHENTICATE = "WWW-Authenticate";
}
