/*
 * Static string, number and date helpers built on commons-lang StringUtils: blank checks that also
 * treat the text "null" as empty, conversions that return defaults and log instead of throwing,
 * splitting, joining and replacing, regex validators, charset reinterpretation, and MD5 and per-id
 * encryption. Failures mostly come back as 0, 0.0, the current time, null or an empty string, so
 * callers must check for these values rather than catch exceptions. The two shared
 * SimpleDateFormat fields are only touched by parseWith and formatWith, which lock on the
 * formatter itself. The static synchronized methods (encrypt, dencrypt1, getTime,
 * getUploadFilePah) all share the class monitor, so the lazily created security instance, its
 * per-call key and the sleeping timestamp helpers never run at the same time.
 */
package com.ixvavex.testcenter.util;

import com.ralrivo.tc.security.DemoSecurity;
import com.ralrivo.tc.security.IDemoSecurity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javolution.util.FastList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字符串处理辅助类
 *
 */
public final class StringUtil extends StringUtils {


    /**
     * Shared full date-time formatter; SimpleDateFormat keeps mutable state while parsing or
     * formatting, which is why the private helpers below lock on it.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Pattern keeps at least one integer digit and exactly one fractional digit; getDoubleString
     * formats percentages with it.
     */
    public static DecimalFormat decfmt = new DecimalFormat("##0.0");

    public static String strDefaultKey = "DEFAULT_KEY_PLACEHOLDER";


    /**
     * Table of key fragments: encrypt and dencrypt1 pick two entries by user id, and MD5 uses the
     * first character of each of the first 16 entries as its hex digit set; it has 49 entries,
     * which sets the modulus in the id arithmetic.
     */
    public static String[] keyword = {"ab", "bc", "cd", "de", "ef", "fg", "gh", "hi", "ij", "jk", "kl", "lm", "mn",
            "no", "op", "pq", "qr", "rs", "st", "tu", "uv", "vw", "wx", "xy", "yz", "za", "abc2", "bcd2", "cde3",
            "def4", "efg5", "fgh6", "ghi7", "hik8", "ikl9", "klm9", "lmn8", "mno7", "nop6", "opq5", "pqr4", "qrs3",
            "rst2", "stu1", "tuv0", "uvx1", "vxy2", "xyz3", "zac4"};

    private static Log log = null;

    static {
        // Logger created once in the static initializer, before any helper can log a conversion
        // failure.
        log = LogFactory.getLog(StringUtil.class);
    }

    /**
     * 判断是否为空
     *
     * @param str
     * @param defaultStr 默认为空 输入默认值
     * @return
     */
    public static String checkIsNullReturnDefault(String str, String defaultStr) {
        // Blank input or input exactly equal to "null" gives the default; the "null" check is made
        // before trimming, so " null " is trimmed and returned as the text "null".
        if (str == null || "".equals(str.trim())
                || "null".equals(str)) {
            return defaultStr;
        } else {
            return str.trim();
        }
    }

    //只接受字符串
    public static boolean checkIsNull(Object str) {
        // Any object is checked through toString().trim(); "null".equals(str) is only true when
        // str is the String "null", because String.equals rejects other types.
        if (str == null || "".equals(str.toString().trim())
                || "null".equals(str)) {
            //true 为空
            return true;
        } else {
            //不为空
            return false;
        }
    }

    //检查输入数据是否包含‘,"
    public static boolean checkInputStringValid(String str) {

        // True means a forbidden character was found: either the full-width left quote (the form
        // getStrRep produces) or an ASCII double quote; null input throws.
        if (str.contains("‘") || str.contains("\"")) {
            return true;
        } else {
            return false;
        }
    }

    public static String stringToString(String str) {
        // Null, empty or "null" become a single space, not an empty string, so the result always
        // has length at least one.
        if (str != null && !"".equals(str) && !"null".equals(str)) {
            return str;
        } else
            return " ";
    }

    /**
     * 字符串转整型 ,默认返回0
     *
     * @param str
     * @return
     */
    public static Integer stringToInteger(String str) {

        try {
            // No trimming is done, so " 5" or "5.0" fail Integer.valueOf, are logged and come back
            // as 0, the same value as blank input.
            if (str == null || "".equals(str) || "null".equals(str)) {
                return 0;
            } else {
                return Integer.valueOf(str.toString());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            return 0;
        }
    }

    /**
     * 毫秒转时间戳型
     * @param millisecond
     * @return
     */
    public static Timestamp millisecondToTimestamp(String millisecond,String format) {
        if (millisecond != null && !"".equals(millisecond) && !"null".equals(millisecond)) {
            // The millisecond value is formatted with the given pattern and parsed back, so every
            // field not in the pattern is dropped; with "yyyy-MM-dd" the result is local midnight
            // of that day. A non-numeric string throws NumberFormatException, which is not caught
            // here.
            SimpleDateFormat bartDateFormat = new SimpleDateFormat(format);
            String str=bartDateFormat.format(Long.parseLong(millisecond));
            try {
                return new Timestamp(bartDateFormat.parse(str).getTime());
            } catch (ParseException e) {
                log.error(e.getMessage());
                return null;
            }
        }else {
            // Blank or "null" input yields the current time rather than null.
            return new Timestamp(new Date().getTime());
        }
    }

    /**
     * String 转成 Timestamp
     *
     * @param str
     * @return
     */
    public static Timestamp stringToTimestamp(String str) {

        try {

            if (str == null || "".equals(str) || "null".equals(str)) {
                return new Timestamp(new Date().getTime());
            } else {
                // Only the first ten characters are parsed, so a "yyyy-MM-dd HH:mm:ss" value loses
                // its time part; shorter input throws inside the try and the method returns null.
                str = str.substring(0, 10);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                java.util.Date formatDate = simpleDateFormat.parse(str);
                return new Timestamp(formatDate.getTime());
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    public static Timestamp stringToTimestampx(String str) {

        // Uses the two-argument overload, so the input is also cut to ten characters before being
        // parsed with dots as separators.
        return stringToTimestamp(str, "yyyy.MM.dd");

    }

    /**
     * String 转成 Timestamp
     *
     * @param str
     * @return
     */
    public static Timestamp stringToTimestamp(String str, String format) {

        try {

            if (str == null || "".equals(str) || "null".equals(str)) {
                return new Timestamp(new Date().getTime());
            } else {
                // Same ten-character cut as the single-argument version, so a pattern whose text
                // is longer than ten characters can only see the first ten.
                str = str.substring(0, 10);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        format);
                java.util.Date formatDate = simpleDateFormat.parse(str);
                return new Timestamp(formatDate.getTime());
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * 字符串转Double 默认返回0.0
     *
     * @param str
     * @return
     */
    public static Double stringToDouble(String str) {
        try {
            if (str == null || "".equals(str) || "null".equals(str)) {
                return 0.0;
            } else {
                return Double.valueOf(str.toString());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            return 0.0;
        }
    }

    /**
     * 字符串转Double ，为空返回默认值，转换失败返回0.0
     *
     * @param str
     * @param defaultStr
     * @return
     */
    public static Double stringToDouble(String str, String defaultStr) {
        try {
            Double i = null;
            if (str == null || "".equals(str) || "null".equals(str)) {
                // Blank input parses defaultStr instead; if that default is not a number the catch
                // returns 0.0, the same as a failed parse of str.
                i = Double.valueOf(defaultStr);
                return i;
            } else {
                i = Double.valueOf(str.toString());
                return i;
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            return 0.0;
        }
    }

    /**
     * duplicate.
     *
     * @param count int
     * @param c     char
     * @return String
     */
    public static String duplicate(int count, char c) {
        // Buffer is sized to count up front; a negative count makes the StringBuffer constructor
        // throw NegativeArraySizeException.
        StringBuffer buf = new StringBuffer(count);
        for (int i = 0; i < count; ++i) {
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * 产生count个空字符
     *
     * @param count int
     * @return String
     */
    public static String space(int count) {
        return duplicate(count, ' ');
    }

    /**
     * 将使用ISO8859-1编码的字符串转换为GBK表示的字符串
     *
     * @param src ISO8859-1编码的字符串
     * @return GBK表示的字符串
     */
    public static String toGBK(String strISO8859_1) {

        String tmpStr = strISO8859_1;
        if (tmpStr == null) {
            return null;
        }
        try {
            // Each char up to 255 becomes one byte again and those bytes are decoded as GBK,
            // recovering text that was decoded as ISO-8859-1 from GBK bytes; on an encoding error
            // the input is returned unchanged.
            tmpStr = new String(strISO8859_1.getBytes("ISO8859_1"), "GBK");
        } catch (java.io.UnsupportedEncodingException e) {
            log.error("[toGBK]str is not encoded by ISO8859_1");
        }
        return tmpStr;
    }

    /**
     * 将ISO8859-1编码字符串转换为utf-8编码字符串表示形式
     *
     * @param str ISO8859-1编码字符串
     * @return utf-8编码字符串
     */
    public static String toUtf8(String strISO8859_1) {

        if (strISO8859_1 == null) {
            return null;
        }
        try {
            // Same byte reinterpretation as toGBK but decoding as UTF-8; on failure the original
            // string is returned.
            strISO8859_1 = new String(strISO8859_1.getBytes("ISO8859_1"),
                    "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            log.error("[toUtf8] is not encoded by utf-8");
        }

        return strISO8859_1;
    }

    /**
     * 将unicode字符串转换为utf-8编码字符串表示形式
     *
     * @param str 包括unicode的字符串
     * @return utf-8编码字符串
     */
    public static String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Chars 0 to 255 are copied as they are; only wider chars are percent-encoded, so the
            // result is not a full URL encoding.
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = Character.toString(c).getBytes("utf-8");
                } catch (Exception ex) {
                    log.error(ex.getMessage());
                    System.out.println(ex);
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    if (k < 0)
                        k += 256;
                    // Adding 256 turns the signed byte into 0 to 255; UTF-8 bytes of chars above
                    // 255 are all at least 0x80, so each gives two hex digits, e.g. U+4E2D becomes
                    // "%E4%B8%AD".
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 解析指定格式的日期字符串,返回java.util.Date
     *
     * @param dateStr       日期字符串
     * @param dateFormatStr 指定格式的字符串
     * @return 若dateStr与dateFormatStr不一致，则返回null
     */
    public static Date parse(String dateStr, String dateFormatStr) {
        if (dateStr == null || dateFormatStr == null) {
            // Null arguments throw, while text that does not match the pattern is logged and
            // returns null.
            throw new IllegalArgumentException(
                    "[DateUtil.parse()]Invalid parameter,parameter is null");
        }
        SimpleDateFormat f = new SimpleDateFormat(dateFormatStr);
        try {
            return f.parse(dateStr);
        } catch (ParseException e) {
            log.error("date parse error,datetimeStr:" + dateStr
                    + ",dateFormatStr:" + dateFormatStr);
            return null;
        }
    }

    /**
     * 解析指定格式的日期字符串,返回java.util.Date
     *
     * @param dateStr 格式为"yyyy-MM-dd"的日期字符串
     * @return 若dateStr与格式不一致，则返回null
     */
    public static Date parse(String dateStr) {
        String dateFormatStr = "yyyy-MM-dd";
        return parse(dateStr, dateFormatStr);
    }

    /**
     * Split the string into a number of substrings by the given delimiter. e.g.
     * split("Hello,World,.",",")=["Hello","World","."]
     *
     * @param src
     * @param delimiter
     * @return the substrings, or null for an empty source or delimiter
     */
    public static String[] split(String src, String delimiter) {
        String tmpstr = "";
        Vector v = new Vector();
        int index = 0;
        boolean b = false;
        // Null, whitespace-only source or an empty delimiter return null instead of an array.
        if (src == null || src.trim().equals("") || delimiter == null
                || delimiter.equals(""))
            return null;

        try {
            b = src.endsWith(delimiter);
        } catch (NullPointerException nullpointerexception) {
            log.error(nullpointerexception.getMessage());
        }

        // A trailing delimiter is added when missing so every piece, the last one too, ends in a
        // delimiter; "a,b" becomes "a,b," and gives ["a","b"], while an input already ending in
        // the delimiter yields no trailing empty piece.
        if (b)
            tmpstr = src;
        else
            tmpstr = src + delimiter;

        while (tmpstr.length() > 0) {
            // Each pass cuts off the text before the next delimiter plus the delimiter itself;
            // "a,,b" gives ["a","","b"] because adjacent delimiters produce an empty piece.
            index = tmpstr.indexOf(delimiter);
            try {
                v.addElement(tmpstr.substring(0, index));
                tmpstr = tmpstr.substring(index + delimiter.length());
            } catch (IndexOutOfBoundsException ioobe) {
                log.error(ioobe.getMessage());
                return null;
            }
        }
        // Copies the Vector into a String array of the same size.
        String[] tmpary = new String[v.toArray().length];
        for (int i = 0; i < v.size(); i++)
            try {
                tmpary[i] = (String) v.elementAt(i);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                log.error(aioobe.getMessage());
                return null;
            }
        return tmpary;
    }

    /**
     * Replace the origin substring in the src with the replacement substring
     *
     * @param src
     * @param origin
     * @param replacement
     * @return the replaced string
     */
    public static String replace(String src, String origin, String replacement) {
        String str = src;
        String rtnStr = "";
        int index = -2;
        int historyIndex = 0;
        int replaced = 0;
        // Scanning restarts just past each match, so matches never overlap and replaced text is
        // not searched again.
        int oriLength = origin.length();
        int strLength = str.length();
        index = str.indexOf(origin, 0);
        while (index != -1) {
            // Trace for ("a'b'", "'", "''"): matches at 1 and 3 give "a''" then "a''b''", and
            // historyIndex ends at 4.
            rtnStr = rtnStr + str.substring(historyIndex, index) + replacement;
            historyIndex = index + oriLength;
            index = str.indexOf(origin, historyIndex);
            ++replaced;
        }
        if (replaced == 0)
            return src;
        else {
            // Tail after the last match is appended only if text remains; in the trace above
            // historyIndex equals the length, so nothing is added.
            if (historyIndex <= strLength - 1)
                rtnStr = rtnStr + str.substring(historyIndex);
            return rtnStr;
        }
    }

    /**
     * 本方法将源字符串中的某些字符用目标字符串替换
     * <p/>
     * 本方法中，源字符数组和目标字符串数组一一对应,即源字符数组第一个字符替换成目标字符串数组第一个元素，
     * 源字符数组第二个字符替换成目标字符串数组的第二个元素，依此类推
     *
     * @param source 源字符串
     * @param src    源字符数组
     * @param dst    目标字符串数组
     * @return 返回替换后的字符串
     */
    public static String replace(String source, char[] src, String[] dst) {
        StringTokenizer toker;

        // Mismatched arrays, an empty mapping or null source return the source unchanged.
        if ((src.length != dst.length) || (dst.length == 0)
                || source == null)
            return source;

        // With returnDelims true every mapped character comes back as its own one-character token,
        // and the text between them comes back as longer tokens.
        toker = new StringTokenizer(source, new String(src), true);
        int count = toker.countTokens();
        StringBuffer sBuf = new StringBuffer();

        for (int i = 0; i < count; i++) {
            String token = toker.nextToken();
            int j = 0;
            // A token whose first char is one of the mapped chars can only be a delimiter token,
            // so the first char decides the whole token; e.g. source "a;b" with ';' mapped to "；"
            // gives "a；b".
            char ch = token.charAt(0);

            for (; j < src.length; j++) {
                if (ch == src[j]) {
                    sBuf.append(dst[j]);
                    break;
                }
            }

            // The loop ran to the end without a match, so this is an ordinary text token and is
            // copied unchanged.
            if (j == src.length)
                sBuf.append(token);
        }
        toker = null;
        return sBuf.toString();
    }

    /**
     * encode the query string qstr. e.g. encodeQueryStr("Hi,all!'")="Hi,all!''"
     *
     * @param src
     * @return
     */
    public static String encodeQueryStr(String src) {
        String qstr = src;

        // Null becomes "" and surrounding blanks are removed before single quotes are doubled.
        qstr = trim(src);
        return replace(qstr, "'", "''");
    }

    /**
     * escape the query string for a LIKE search, need sqlserver's
     * support.
     *
     * @param src
     * @return
     */
    public static String parseLikeQueryStr(String src) {
        // After quotes are doubled, '[' is escaped before '%' and '_', because the brackets added
        // for those two would otherwise be escaped again.
        String qstr = encodeQueryStr(src);
        // encode '[', '%', '_' character
        qstr = replace(qstr, "[", "[[]");
        qstr = replace(qstr, "%", "[%]");
        qstr = replace(qstr, "_", "[_]");
        return qstr;
    }

    /**
     * to truncate the string to the max length
     *
     * @param src
     * @param len
     * @return
     */
    public static String getTruncatedString(String src, int len) {
        // Null source becomes "" through trim, and the length is capped at the trimmed text
        // length.
        String mysrc = trim(src);
        int mylen = len;

        if (mylen > mysrc.length()) {
            mylen = mysrc.length();
        }
        mysrc = mysrc.substring(0, mylen);
        // "..." is added only when something was cut off; "abcdef" with len 3 gives "abc...",
        // while len 10 returns "abcdef" as is.
        if (!mysrc.equals(trim(src)))
            mysrc = mysrc + "...";
        return mysrc;
    }


    /**
     * need not the parameters empty.if isEmpty, return true otherwise return
     * false
     *
     * @param s1
     * @param s2
     * @return all empty return true
     */
    public static boolean allEmpty(String s1, String s2) {
        // True only when both are null or exactly ""; whitespace counts as content here, unlike
        // isEmpty.
        boolean arg = true;

        if (s1 != null && !"".equals(s1)) {
            arg = false;
        }

        if (s2 != null && !"".equals(s2)) {
            arg = false;
        }

        return arg;
    }

    public static String getStr1(String str) {
        String temp_p = str;
        try {
            // ISO-8859-1 bytes are decoded with the platform default charset, so the result
            // depends on the JVM's default encoding.
            byte[] temp_t = temp_p.getBytes("ISO8859-1");
            return new String(temp_t);
        } catch (java.io.UnsupportedEncodingException e) {
            log.error("String parse error,str:" + str);
            return null;
        }
    }

    /**
     * 获取字符串数组
     */
    public static String[] getStringArray(Object o) {
        String[] str = null;

        if (o != null) {
            // Cast only: a non-null object that is not a String[] throws ClassCastException.
            str = (String[]) o;
        }

        return str;
    }

    /**
     * 检查字符串是否为空,为空返回true,全空白的字符串也返回为true
     *
     * @param str
     * @return 为空返回true, 否则返回false
     */
    public static boolean isEmpty(String str) {
        if (str == null)
            return true;
        if ("".equals(str.trim()))
            return true;
        // Besides null and blank, the text "null" with any surrounding whitespace counts as empty.
        if ("null".equals(str.trim()))
            return true;

        return false;
    }

    /**
     * @param str：验证的字符串
     * @return true: 为数字 false:不是数字
     */
    public static boolean isNumber(String str) {
        boolean flag = false;
        // With matches() each alternative must cover the whole input: digits containing a nonzero
        // digit (leading zeros allowed, "007" passes) or exactly "0"; "" and "00" fail, and null
        // throws.
        String regEx = "^[0-9]*[1-9][0-9]*|0$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches() == true) {
            flag = true;
        }
        return flag;
    }

    /**
     * 检查输入字符串是否只有字母数字下划线减号
     *
     * @param str
     * @return
     */
    public static boolean checkString(String str) {
        // matches() forces the whole string to consist of letters, digits, underscore or minus, at
        // least one character long.
        String regex = "[A-Za-z0-9_-]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 判断是否为是或否 是返回1 否返回 0 其他返回NOMATCHES 为空返回"" 可以忽略大小写
     */
    public static String trunYesOrNo(String str) {
        // Comparison is case-insensitive after trimming, so " yes " gives "1" and "n" gives "0".
        String NOMATCHES = "NOMATCHES";
        if (str != null && !"".equals(str.trim())) {
            if (str.toUpperCase().trim().equals("Y")
                    || str.toUpperCase().trim().equals("YES")) {
                return "1";
            } else if (str.toUpperCase().trim().equals("N")
                    || str.toUpperCase().trim().equals("NO")) {
                return "0";
            }
            // 其他返回NOMATCHES
            return NOMATCHES;
        }
        // 为空返回""
        return "";
    }

    /**
     * @param str：验证的字符串
     * @return true: 为整型数字 和 小数 如：0.134 false:不是数字
     */
    public static boolean isFloat(String str) {
        boolean flag = false;
        // Every alternative needs a nonzero digit, so "0", "0.0" and "00" fail while "0.134", "12"
        // and "3.0" pass; signs, a leading dot and a trailing dot are rejected.
        String regEx = "^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches() == true) {
            flag = true;
        }
        return flag;
    }

    /**
     * @param str：验证的字符串
     * @return true: 为正数和0 false: 负数
     */
    public static boolean isFloatAndZero(String str) {
        boolean flag = false;
        // Unsigned digits with an optional fraction that has at least one digit; "0" and "0.0"
        // pass, "-1", ".5" and "1." fail.
        String regEx = "^\\d+(\\.\\d+)?$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches() == true) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断是数字并且不是0
     *
     * @param str
     * @return
     */
    public static boolean isNumberNotZero(String str) {
        boolean flag = false;
        // Digits only with at least one nonzero digit, so "0", "000" and "" fail while "010"
        // passes.
        String regEx = "^[0-9]*[1-9][0-9]*$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches() == true) {
            flag = true;
        }
        return flag;
    }

    /**
     * 返回long值的绝对值
     *
     * @param relative
     * @return long
     */
    public static long getAbsoluteValue(long relative) {
        long absolute = -1L;
        // Negating Long.MIN_VALUE overflows back to Long.MIN_VALUE, so that one input comes back
        // negative.
        if (relative >= 0) {
            absolute = relative;
        } else {
            absolute = -relative;
        }
        return absolute;
    }

    /**
     * 将数组arrStr,用delimiter分隔符连接起来.本方法的逻辑将忽略参数数组中的null元素;
     *
     * @param arrStr    要连接的字符串数组
     * @param delimiter 连接数组中每个元素的分隔符
     * @return 连接后的字符串
     */
    public static StringBuffer join(String[] arrStr, String delimiter) {
        return join(arrStr, delimiter, null, null, true);
    }

    /**
     * 将数组arrStr,用delimiter分隔符连接每一个被prefix和suffix包围数据,
     * 例如arrStr={"abc","def","ghi"},delimeter=",",prefix="\""，suffix="\""
     * 返回的值应该是："\"abc\",\"def\",\"ghi\""
     * <p/>
     * 本方法的逻辑将忽略参数数组里的null元素;
     *
     * @param arrStr    要连接的字符串数组
     * @param delimiter 连接数组中每个元素的分隔符
     * @param prefix    每一个元素要包围的前缀
     * @param suffix    每一个元素要包围的后缀
     */
    public static StringBuffer join(String[] arrStr, String delimiter,
                                    String prefix, String suffix) {
        return join(arrStr, delimiter, prefix, suffix, true);
    }

    /**
     * 将数组arrStr,用delimiter分隔符连接每一个被prefix和suffix包围数据,
     * 例如arrStr={"abc","def","ghi"},delimeter=",",prefix="\""，suffix="\""
     * 返回的值应该是："\"abc\",\"def\",\"ghi\""
     *
     * @param arrStr         要连接的字符串数组
     * @param delimiter      连接数组中每个元素的分隔符
     * @param prefix         每一个元素要包围的前缀
     * @param suffix         每一个元素要包围的后缀
     * @param ignoreNullValue 为true时从第一个非null元素开始连接; 否则从第一个元素开始, 为null时作为"null"放入
     */
    public static StringBuffer join(String[] arrStr, String delimiter,
                                    String prefix, String suffix, boolean ignoreNullValue) {
        // Empty or null array gives an empty buffer; the first element is written without a
        // delimiter.
        int firstValidElementIndex = -1;
        StringBuffer buf = new StringBuffer(100);
        if (arrStr == null || arrStr.length <= 0)
            return buf;
        if (ignoreNullValue) {
            int m;
            // Finds the first non-null element; an all-null array returns the empty buffer.
            for (m = 0; m < arrStr.length; m++) {
                if (arrStr[m] != null)
                    break;
            }
            if (m >= arrStr.length)
                return buf;
            else
                firstValidElementIndex = m;
        } else
            firstValidElementIndex = 0;
        if (prefix != null)
            buf.append(prefix);
        // With ignoreNullValue false and a null first element, StringBuffer appends the text
        // "null".
        buf.append(arrStr[firstValidElementIndex]);
        if (suffix != null)
            buf.append(suffix);
        for (int i = firstValidElementIndex + 1; i < arrStr.length; i++) {
            int n = i;
            // Nulls after the first written element are skipped in both modes; {"abc",null,"def"}
            // with "," and quotes as prefix and suffix gives "'abc','def'".
            for (; n < arrStr.length; n++) {
                if (arrStr[n] != null)
                    break;
            }
            // Only nulls remain, so the buffer is returned without a trailing delimiter.
            if (n >= arrStr.length)
                return buf;
            else
                i = n;
            // The delimiter is written only before an element that is actually appended, so
            // skipped nulls leave no empty slots.
            buf.append(delimiter);
            if (prefix != null)
                buf.append(prefix);
            buf.append(arrStr[i]);
            if (suffix != null)
                buf.append(suffix);
        }
        return buf;
    }

    /**
     * 将数组<code>c</code>,用delimiter分隔符连接起来<br>
     * 即每一个元素用String.valueOf(element)的方法转换为字符串.
     * <p>
     * 每一个元素前加上prefix
     * </p>
     * 本方法的逻辑将对于第一个之后为空(null)的参数元素做返回空字符串"",例如abc,cde,efg,null,def,ghi =>
     * 'abc','cde','efg','','def','ghi'
     *
     * @param c         要连接的字符数组
     * @param delimiter 连接数组中每个元素的分隔符
     * @return 连接后的字符串
     */
    public static StringBuffer join(Collection c, String delimiter, String prefix) {
        return join(c, delimiter, prefix, null);
    }

    /**
     * 将数组<code>c</code>,用delimiter分隔符连接起来<br>
     * 本方法的逻辑将对于第一个之后为空(null)的参数元素做返回空字符串"",例如abc,cde,efg,null,def,ghi =>
     * 'abc','cde','efg','','def','ghi'
     *
     * @param c         要连接的字符数组
     * @param delimiter 连接数组中每个元素的分隔符
     * @param prefix    每一个元素要包围的前缀
     * @param suffix    每一个元素要包围的后缀
     * @return 连接后的字符串
     */
    public static StringBuffer join(Collection c, String delimiter, String prefix, String suffix) {
        // The first element goes through String.valueOf, so a null first element shows as "null",
        // while later nulls show as prefix and suffix around "".
        StringBuffer buf = new StringBuffer(100);
        if (c == null || c.size() <= 0)
            return buf;
        Iterator it = c.iterator();
        if (it.hasNext()) {
            if (prefix != null)
                buf.append(prefix);
            buf.append(String.valueOf(it.next()));
            if (suffix != null)
                buf.append(suffix);
        }
        Object value;
        while (it.hasNext()) {
            value = it.next();
            buf.append(delimiter);
            if (prefix != null)
                buf.append(prefix);
            // Trace for [a,null,b] with ",", "'", "'": 'a' then ,'' then ,'b', giving 'a','','b'.
            if (value != null)
                buf.append(String.valueOf(value));
            else
                buf.append(String.valueOf(""));
            if (suffix != null)
                buf.append(suffix);
        }
        return buf;
    }

    /**
     * 将字符串按分隔符分开，返回分开的结果，也是字符串形式. 分隔符支持多于一个字符
     * @param str：要分开的字符串。
     * @param delimeter：用于分隔 str 的分隔符。
     * @return 返回分开后的字符串数组，str 为 null 时返回 null，delimeter 为 null 时默认为 ","
     *
     */
    public static String[] splitA(String str, String delimeter)
    {
        // Unlike split, an empty piece after a trailing delimiter is kept: "a,b," gives
        // ["a","b",""], and input without the delimiter gives a one-element array.
        if (str == null)
        {
            return null;
        }
        if (delimeter == null)
        {
            delimeter = ",";
        }

        List ret = new ArrayList();

        // The delimiter may be several characters; each cut skips its full length.
        int nPos = str.indexOf(delimeter);

        if (nPos >= 0)
        {
            ret.add(str.substring(0, nPos));
            String remainStr = str.substring(nPos + delimeter.length());
            // Each loop pass takes the text before the next delimiter and keeps the rest for the
            // next search.
            while (remainStr != null && (nPos = remainStr.indexOf(delimeter)) >= 0)
            {
                ret.add(remainStr.substring(0, nPos));
                remainStr = remainStr.substring(nPos + delimeter.length());
            }
            // Whatever follows the last delimiter, even "", becomes the final element.
            if (remainStr != null)
                ret.add(remainStr);

            String[] retArray = new String[ret.size()];
            for (int i = 0; i < ret.size(); i++)
            {
                retArray[i] = (String)ret.get(i);
            }
            return retArray;
        }
        else
            return new String[] { str };
    }

    /**
     * @category 将对象数组转成字符串类型, 如果是空，将返回"null".如果是长度为零的数组，将返回"".否则字符串组成方式为："数组元素1,数组元素2"
     *
     * @param a -java.lang.Object[] 参数说明 对象数组
     * @return java.lang.String 该函数的返回结果 该数组型数组的字符串值
     *
     */

    public static String arrayToString(Object[] a,String splitChar, String fistSymbol, String lastSymbol)
    {
        // Null and empty arrays are told apart: "null" versus "", and the empty case gets no first
        // or last symbol.
        if (a == null) {
            return "null";
        }
        int iMax = a.length - 1;
        if (iMax == -1) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        if (fistSymbol != null)
            buf.append(fistSymbol);
        // Elements go through String.valueOf, so nulls show as "null"; {1,2} with "," and brackets
        // gives "[1,2]".
        for (int i = 0; i < a.length; i++) {
            if (i == 0) {
                buf.append(String.valueOf(a[i]));
            } else {
                buf.append(splitChar);
                buf.append(String.valueOf(a[i]));
            }
        }
        if (lastSymbol != null)
            buf.append(lastSymbol);
        return buf.toString();
    }

    /**
     * 对字符串进行去空格trim()操作，如果非空则trim,否则返回空("")
     *
     * @param str
     * @return
     */
    public static String trim(String str) {
        // Maps null to "", which the truncate and query-encoding helpers depend on.
        return (str != null) ? str.trim() : "";
    }

    public static String trimUpper(String str){
        return (str != null) ? str.trim().toUpperCase() : "";
    }

    /**
     * 判断对象是否为null值
     *
     * @param s
     * @return
     */
    public static boolean isNotSet(String s) {
        if (s == null) {
            return true;
        }
        return false;
    }

    /**
     * <pre>
     * 将一个英文式风格的字符串转换成java命名风格,
     * 例如:user_name,user_pwd 转换成userName,userPwd
     * </pre>
     *
     * @param originalStr
     * @return
     */
    public static String toJavaNamingConvention(String originalStr) {
        return toJavaNamingConvention(originalStr, "_");
    }

    /**
     * <pre>
     * 将一个英文式风格的字符串转换成java命名风格,
     * 例如:user_name,user_pwd 转换成userName,userPwd
     *
     * @param originalStr 英文式风格的字符串
     * @param delimeter   分隔符
     * @return String java命名风格的字符串,
     * </pre>
     */
    public static String toJavaNamingConvention(String originalStr,
                                                String delimeter) {
        if (originalStr == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(originalStr.length());
        // Uses split, so a blank input or an empty delimiter returns the original string
        // unchanged.
        String[] arrStrs = split(originalStr, delimeter);
        if (arrStrs == null) {
            return originalStr;
        }
        // The first piece is lowercased whole: "USER_NAME" gives "user" then "Name", so
        // "userName".
        buf.append(arrStrs[0].toLowerCase());
        for (int i = 1; i < arrStrs.length; ++i) {
            // Pieces of length 0 or 1 are uppercased whole; an empty piece from "a__b" adds
            // nothing, giving "aB".
            buf.append(arrStrs[i].length() <= 1 ? arrStrs[i].toUpperCase()
                    : (arrStrs[i].substring(0, 1).toUpperCase() + arrStrs[i]
                    .substring(1).toLowerCase()));
        }
        return buf.toString();
    }

    /**
     * @ 合并list
     */

    public static List combinList(List list1, List list2) {
        // Elements are copied in order, list1 first; neither input is changed.
        List list = new ArrayList();
        if (list1 != null && list1.size() > 0) {
            for (int i = 0; i < list1.size(); i++) {
                list.add(list1.get(i));
            }
        }
        if (list2 != null && list2.size() > 0) {
            for (int j = 0; j < list2.size(); j++) {
                list.add(list2.get(j));
            }
        }
        // Null rather than an empty list when both inputs were null or empty.
        return list.size() > 0 ? list : null;

    }

    /*
		字符串转换成字符串数组，默认分隔符为  ,
	*/

    public static String[] splitString(String temp) {
        String[] tempId = null;
        if (!checkIsNull(temp)) {
            // Blank or "null" input gives null; String.split drops trailing empty strings, so
            // "a,b,," gives ["a","b"].
            tempId = temp.split("\\,");
        }
        return tempId;
    }

    /*
    字符串转换成字符串数组，可自定义  分割
    */

    public static String[] splitString(String str, String sign) {
        if (checkIsNull(str)) {
            return new String[0];
        }
        List<String> list = new ArrayList<String>();
        // Each character of sign is a separate delimiter, empty tokens are skipped and each token
        // is trimmed; blank input gives an empty array, not null.
        StringTokenizer st = new StringTokenizer(str.trim(), sign);
        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim());
        }
        return list.toArray(new String[list.size()]);
    }

    /*
    *	list  转换成 字符串数组
    *	@params list  list类型
    *
    */

    public static String[] listToStrings(List list) {
        // Null for a null or empty list; any non-String element throws ClassCastException.
        String[] str = null;
        if (list != null && list.size() > 0) {
            str = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                str[i] = (String) list.get(i);
            }
        }
        return str;
    }

    /*
    * 按指定长度补字符串格式
    * @params str 要转换的 string 类型字符串
    * @params length 要补的长度
    * 例   str = "123.1"  length = 4
    * 返回  "123.1000"
    *
    */

    public static String getStrByLen(String str, int length) {
        StringBuffer s = new StringBuffer();
        if (str == null || str.trim().equals("")) {
            return "";
        } else {
            //  判断小数点位数 不够补0   多余的截取
            if (!str.contains(".")) {
                // No decimal point: one is added and then length zeros, so "12" with 2 gives
                // "12.00".
                s.append(str).append(".");
                for (int a = 0; a < length; a++) {
                    s.append("0");
                }
            } else {
                // Counts digits after the last point; "123.1" gives 1, so with length 4 three
                // zeros are added, giving "123.1000".
                int i = str.length() - str.lastIndexOf(".") - 1;
                if (i <= length) {
                    //位数不足补0
                    s.append(str);
                    for (int a = 0; a < length - i; a++) {
                        s.append("0");
                    }
                } else {
                    // Extra digits are cut, not rounded: "1.23456" with 2 keeps up to index 4 and
                    // gives "1.23".
                    s.append(str.substring(0, str.lastIndexOf(".") + length + 1));
                }
            }
        }
        return s.toString();
    }

    /**
     * 全角代替半角
     *
     * @param s
     * @return
     */
    public static String getStrRep(String s) {
        String returnStr = null;
        if (s != null) {

            // After trimming, semicolon, single quote, comma and double quote are replaced by
            // their full-width forms; null stays null.
            returnStr = s.trim().replace(";", "；");
            returnStr = returnStr.replace("'", "‘");
            returnStr = returnStr.replace(",", "，");
            returnStr = returnStr.replace("\"", "“");
        }

        return returnStr;
    }


    /**
     * 去除 list 中重复数据
     *
     * @param list
     * @return
     */
    public static List getSingList(List list) {
        if (list == null || list.size() < 0) {
            return new FastList();
        }
        // First occurrences are kept in their original order; duplicates are detected through the
        // elements' equals and hashCode.
        List result = new FastList();
        Set set = new HashSet();

        for (int i = 0; i < list.size(); i++) {
            if (set.add(list.get(i))) {
                result.add(list.get(i));
            }
        }

        return result;
    }

    /**
     * 加解密实例
     */
    private static IDemoSecurity instance = null;

    /**
     * 根据传入的无线后台的用户id,加密相关信息  e.g. encrypt( "Hi,all!'",65)
     *
     * @param src
     * @return
     */
    public synchronized static String encrypt(String in, int id) {
        try {
            // The security object is created lazily and shared by encrypt and dencrypt1; both are
            // static synchronized, so the key set next cannot be changed by another thread before
            // this call uses it.
            if (instance == null) {
                instance = new DemoSecurity(null);
            }

            int len = keyword.length;
            // With 49 entries, id 65 picks index 65 % 49 = 16 and index (65 / 49) % 49 = 1, and
            // the key is entry 16 followed by entry 1; a negative id gives a negative index, the
            // array access throws and the catch returns null.
            int level = (id / len) % len;
            int level1 = id % len;
            instance.setUserKey(keyword[level1] + keyword[level]);
            return instance.encrypt(in);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.getMessage();
        }

        return null;
    }

    /**
     * 根据传入的无线后台的用户id,解密相关信息
     *
     * @param src
     * @return
     */
    public synchronized static String dencrypt1(String in, int id) {
        // Chooses the key exactly as encrypt does, so decrypting with the same id reverses that
        // call.
        try {
            if (instance == null) {
                instance = new DemoSecurity(null);
            }

            int len = keyword.length;
            int level = (id / len) % len;
            int level1 = id % len;
            instance.setUserKey(keyword[level1] + keyword[level]);
            return instance.decrypt(in);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.getMessage();
        }
        // On any failure the input comes back unchanged, whereas encrypt returns null.
        return in;
    }

    //返回当前系统时间 TimeStamp
    public static Timestamp getNow() {
        Date utilDate = new Date();
        return new Timestamp(utilDate.getTime());
    }

    //返回当前系统时间 java.sql.Date
    public static java.sql.Date getNowDate() {
        Date utilDate = new Date();
        return new java.sql.Date(utilDate.getTime());
    }

    //将给定时间转为 java.sql.Date
    public static java.sql.Date getNowDate(Date date) {
        return new java.sql.Date(date.getTime());
    }

    /**
     * A new formatter is built on each call, so no locking is needed here.
     */
    public static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static Date now() {
        return new Date();
    }

    private static Date parseWith(SimpleDateFormat f, String date) throws ParseException {
        // Locking on the formatter passed in lets callers share the static sdf and sdfShort across
        // threads.
        synchronized (f) {
            return f.parse(date);
        }
    }

    private static String formatWith(SimpleDateFormat f, Date date) {
        synchronized (f) {
            return f.format(date);
        }
    }

    //将 yyyy-MM-dd HH:mm:ss 字符串解析为 Date 类型
    public static Date getFormatDate(String date) throws ParseException {
        if (date != null && !"".equals(date)) {
            // Null or empty input returns null; text not matching the pattern throws
            // ParseException to the caller.
            return parseWith(sdf, date);
        } else
            return null;
    }

    //将 yyyy-MM-dd 字符串解析为 Date 类型
    public static Date getFormatShortDate(String date) throws ParseException {
        if (date != null && !"".equals(date)) {
            return parseWith(sdfShort, date);
        } else
            return null;
    }

    //将 yyyy-MM-dd HH:mm:ss 字符串解析为 Timestamp 类型
    public static Timestamp getFormatTimestamp(String date) throws ParseException {
        // No null or empty guard here, unlike its siblings; an empty string makes parse throw
        // ParseException.
        Date utilDate = parseWith(sdf, date);
        return new Timestamp(utilDate.getTime());
    }

    //将 yyyy-MM-dd 字符串解析为 java.sql.Date 类型
    public static java.sql.Date getDbDate(String date) throws ParseException {
        // Parses to local midnight and wraps it as a java.sql.Date for database use.
        if (date != null && !"".equals(date)) {
            Date utilDate = parseWith(sdfShort, date);
            return new java.sql.Date(utilDate.getTime());
        } else
            return null;
    }

    //将 yyyy-MM-dd 字符串解析为 Date 类型
    public static Date getDbDate1(String date) throws ParseException {
        if (date != null && !"".equals(date)) {
            return parseWith(sdfShort, date);
        } else
            return null;
    }

    //将 yyyy-MM-dd 字符串解析为 Timestamp 类型
    public static Timestamp getDbTimestamp(String date) throws ParseException {
        if (date != null && !"".equals(date)) {
            Date utilDate = parseWith(sdfShort, date);
            return new Timestamp(utilDate.getTime());
        } else
            return null;
    }

    /**
     * @return yyyy-MM-dd HH:mm:ss
     * @功能描述：返回当前系统时间并格式化
     */
    public static String getNow1() {

        return formatWith(sdf, new Date());

    }

    /**
     * Now plus minute minutes, in the form of getNow1.
     */
    public static String addMinute(int minute) {
        // The product is computed in long through 60000L; 90 minutes adds 5,400,000 ms, and a
        // negative value gives a past time.
        return formatWith(sdf, new Date(System.currentTimeMillis() + minute * 60000L));
    }

    /**
     * A stored data value as shown (null shows as "").
     */
    public static String getStringValue1(String value) {
        // Both getStringValue methods map null to "" and otherwise return the value unchanged.
        return value == null ? "" : value;
    }

    /**
     * A shown data value as stored (null is stored as "").
     */
    public static String getStringValue2(String value) {
        return value == null ? "" : value;
    }

    /**
     * @return yyyy-MM-dd
     * @功能描述：返回当前系统时间并格式化
     */
    public static String getNowShort() {

        return formatWith(sdfShort, new Date());

    }

    /**
     * @param date
     * @return yyyy-MM-dd HH:mm:ss
     * @功能描述：将给定时间格式化
     */
    public static String getFormatDate(Date date) {
        if (date == null) {
            return "";
        }
        return formatWith(sdf, date);
    }

    /**
     * @param date
     * @return yyyy-MM-dd
     * @功能描述：将给定时间格式化
     */
    public static String getFormatShortDate(Date date) {
        if (date == null) {
            return "";
        }
        return formatWith(sdfShort, date);
    }

    /**
     * @param 输入日期字符串
     * @return 去除毫秒后
     * @功能描述：
     */
    public static String getFilterDateString(String date) {
        // Drops everything from the last '.', e.g. the fractional-second suffix of a Timestamp
        // string; a '.' at position 0 is left in place, and null throws.
        int index = date.lastIndexOf(".");
        if (index > 0) {
            return date.substring(0, index);
        }
        return date;
    }

    /**
     * 返回当前时间毫秒数
     *
     * @return
     */
    public static synchronized Long getTime() {
        // The time is read before sleeping while holding the class lock, so two calls through this
        // method return values at least about 50 ms apart; the same lock also makes encrypt,
        // dencrypt1 and getUploadFilePah wait.
        Date d = new Date();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return d.getTime();
    }

    /**
     * 判断字符串是否为数值    <BR>
     * 数值型的String可以是数字、最多带一个E用于科学记数法<BR>
     * @param str   要判断的String
     * @return      boolean true:是数值，false：否。
     */
    public static boolean isNumericalString(String str) {
        // Lowercasing lets 'E' count as the exponent mark; an empty string throws at charAt(0).
        str = str.toLowerCase();

        String strTemp = str;
        char c = str.charAt(0);
        if (c != '+' && c != '-' && !Character.isDigit(c)) {
            return false;
        }

        if (c == '+' || c == '-') {
            strTemp = str.substring(1);
        }

        int size = strTemp.length();
        for (int i = 0; i < size; i++) {
            char tempChar = strTemp.charAt(i);
            if (!Character.isDigit(tempChar) && tempChar != '.' && tempChar != 'e') {
                return false;
            }

            // A point may not be the first or last character of the unsigned part.
            if (tempChar == '.' && (i == 0 || i == size - 1)) {
                return false;
            }

            // After 'e' there must be a sign or a digit; the rest after the optional sign must be
            // all digits, so "-1.5e+3" is true and "1e" is false.
            if (tempChar == 'e') {
                if (i == size - 1) {
                    return false;
                }
                tempChar = strTemp.charAt(i + 1);
                if (tempChar != '+' && tempChar != '-' && !Character.isDigit(tempChar)) {
                    return false;
                } else {
                    if (tempChar == '+' || tempChar == '-') {
                        strTemp = strTemp.substring(i + 2);
                    } else {
                        strTemp = strTemp.substring(i + 1);
                    }

                    for (int ii = 0; ii < strTemp.length(); ii++) {
                        tempChar = strTemp.charAt(ii);
                        if (!Character.isDigit(tempChar)) {
                            return false;
                        }
                    }
                    // Once the exponent has been checked the whole string is decided, so the outer
                    // loop stops here.
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 处理上传文件路径问题
     *
     * @param path
     * @return
     */
    public static synchronized String getUploadFilePah(String path) {
        // The sleep runs under the class lock before the time is read, so two paths made through
        // this method get different millisecond suffixes.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        Date d = new Date();
        // Appends a backslash and the millisecond count to the given path.
        return path.concat("\\" + d.getTime());
    }

    /**
     * 校验字符串 得到 特殊字符的结果
     * @param value
     * @return true 有特殊字符或为空
     *         false 没有特殊字符
     */
    public static boolean checkStringIsRight(String value) {
        // Returns false only for non-empty text that contains none of the listed characters; an
        // empty value or any listed character gives true.
        if (value.length() != 0 && (!value.contains("'")) && (!value.contains("\"")) && (!value.contains("!"))
                && (!value.contains("%")) && (!value.contains("?")) && (!value.contains(">")) && (!value.contains("<"))
                && (!value.contains("*")) && (!value.contains("|")) && (!value.contains("/")) && (!value.contains("\\"))
                && (!value.contains("'")) && (!value.contains("\"")) && (!value.contains("~"))) {
            return false;
        }
        return true;
    }

    /**
     * 保留一位小数 取值(num1/numb2*100)
     * @param num1
     * @param num2
     * @return
     */
    public static String getDoubleString(int num1,int num2) {
        // A zero divisor returns "0.0%" instead of formatting the Infinity or NaN that double
        // division would give.
        if (num2 == 0) {
            return "0.0%";
        }
        double one = Double.valueOf(num1);
        double two = Double.valueOf(num2);
        double value = new Double( (one / two) * (100));
        // DecimalFormat rounds half-even to one digit, so 2 of 3 gives 66.666... and then "66.7%".
        return decfmt.format(value).concat("%");
    }

    /**
     * 加密
     * @param s
     * @return
     */
    public static final String MD5(String s) {
        try {
            // getBytes() uses the platform default charset, so the same text can digest
            // differently on JVMs with different defaults.
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is widened with sign extension, but >>> 4 followed by & 0xf still keeps
                // only the high nibble and & 0xf keeps the low one; each 0 to 15 value picks the
                // first character of that keyword entry, giving 32 characters for the 16-byte
                // digest.
                str[k++] = keyword[byte0 >>> 4 & 0xf].charAt(0);
                str[k++] = keyword[byte0 & 0xf].charAt(0);
            }
            return new String(str);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Manual run: prints the current time, an encryption with id 0 and the current date, and calls
     * dencrypt1 without using its result.
     */
    public static void main(String[] args) {

        System.out.println(getNow1());
        String content = "TestCenter:Enterprise;,1000,2016-07-28";
        String content1 = encrypt(content, 0);
        System.out.println(content1);

        String value = "106b52   05f01  8685e   a1ed2   64392   17863  eca952   135c7  fb00b   7e836   1beb1   3dcf2  3abe4   6d1db  a9778  10a";
        dencrypt1("20cefc6ac5458e75e0f692376bbb3e17", 3);

        System.out.println(getNowDate());
    }

    /**
     * 功能：计算两日期相差天数
     *
     * @param date1  字符型日期:2004-1-1
     * @param date2  字符型日期:2004-1-2
     * @return
     */
    public static int showDayDistance(String date1, String date2) {
        int day = 0;
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = myFormatter.parse(date1);
            Date mydate = myFormatter.parse(date2);
            // Equal dates give 1 rather than 0; a parse failure is logged and leaves 0.
            if (mydate.getTime() == date.getTime()) {
                day = 1;
            } else {
                // Millisecond difference divided by a day and truncated toward zero; a later first
                // date gives a negative count.
                day = (int) ((mydate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000));
            }
        } catch (ParseException e) {
            log.error(e.getMessage());
        }
        return day;
    }


    /**
     * 将字符串中的\r\n转义为\\r\\n，避免json转换解析异常
     * @param value
     * @return
     */
    public static String filterJsonEnter(String value) {
        if (value == null) {
            return null;
        }
        // In the replacement text "\\\\r" is a backslash followed by r, so each CR becomes those
        // two characters and each LF becomes a backslash and n.
        return value.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
    }
    /**
     * 判断日期字符串是否合法
     * @param str
     * @return
     */
    public static boolean isOK(String str) {
        // SimpleDateFormat is lenient by default and parse(String) may stop before the end of the
        // text, so out-of-range fields roll over and trailing text is ignored; only text whose
        // start cannot be read as a date returns false.
        SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            format.parse(str);
            return true;
        }catch(Exception e){
            log.error(e.getMessage());
        }
        return false;
    }

    /**
     * @param dBegin 开始日期
     * @param dEnd   结束日期
     * @return 两个日期之间的日期list
     * @discription 得到两个日期之间的日期集合
     */

    public static List<Date> findDates(Date dBegin, Date dEnd) {
        // The start date is always the first entry; if dEnd is not after dBegin the list holds
        // only dBegin.
        List lDate = new ArrayList();
        lDate.add(dBegin);
        Calendar calBegin = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calEnd.setTime(dEnd);
        // 测试此日期是否在指定日期之后
        while (dEnd.after(calBegin.getTime())) {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            calBegin.add(Calendar.DAY_OF_MONTH, 1);
            // Steps a day at a time while dEnd is after the current value, so when dEnd's time of
            // day is later than dBegin's the last entry lands on the day after dEnd.
            lDate.add(calBegin.getTime());
        }
        return lDate;
    }


    /**
     * Added after a yyyy-MM-dd string, these two suffixes give the first and the last millisecond
     * of that day.
     */
    public static final String APPEND_BEGIN_TIME = " 00:00:00.000";
    public static final String APPEND_END_TIME = " 23:59:59.999";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

}
