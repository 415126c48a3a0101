/*
 * Static helpers for display strings: masking phone numbers, splitting HH:MM text, formatting
 * epoch-millisecond timestamps and doubles, blank checks, zero-padding and replacing a bracketed
 * key in a template. No method keeps state between calls, and each formatting method builds its
 * own formatter per call.
 */
package com.lorlenor.android.owner.utils;

import android.text.TextUtils;

import com.lorlenor.android.owner.utils.JtangLog.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * Keeps the first three characters and everything from index 7 on, so "12345678901" becomes
     * "123****8901"; null, empty or shorter input gives an empty string.
     */
    public static String hidePhoneMidFourNumber(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return "";
    }

    /**
     * 得到输入的时间的小时
     * <p>
     * <p>
     * 输入的时间格式必须是HH:MM或者HH：MM
     *
     * @return
     */
    public static final int getTimeHH(String originTime) {
        int mHour = 0;
        int index = 0;
        // An ASCII colon is searched for first and a full-width one only if none exists;
        // originTime must not be null.
        if (originTime.indexOf(":") != -1) {
            index = originTime.indexOf(":");
        } else if (originTime.indexOf("：") != -1) {
            index = originTime.indexOf("：");
        }
        // index stays 0 when no colon is found and is also 0 for a leading colon, so both give 0;
        // for "08:30" the index is 2 and "08" parses to 8. Non-digit text before the colon throws
        // NumberFormatException.
        if (index != 0) {
            if (isEmpty(originTime.substring(0, index))) {
                mHour = 0;
            } else {
                mHour = Integer.parseInt(originTime.substring(0, index));
            }
        }
        return mHour;
    }

    /**
     * 得到输入的时间的分钟
     * <p>
     * <p>
     * 输入的时间格式必须是HH:MM或者HH：MM
     *
     * @return
     */
    public static final int getTimeMM(String originTime) {
        int mMinute = 0;
        int index = 0;
        if (originTime.indexOf(":") != -1) {
            index = originTime.indexOf(":");
        } else if (originTime.indexOf("：") != -1) {
            index = originTime.indexOf("：");
        }
        if (index != 0) {
            // Everything after the colon is parsed, so "08:30" gives 30 and "8:" gives 0; text
            // without a colon or starting with one also gives 0.
            if (isEmpty(originTime.substring(index + 1))) {
                mMinute = 0;
            } else {
                mMinute = Integer.parseInt(originTime.substring(index + 1));
            }
        }
        return mMinute;
    }

    /**
     * 时间戳转时间（格式：MM.dd HH:mm）
     *
     * @param unixTimestamp
     * @return
     */
    public static String unixTimestampToMMddHHmm(long unixTimestamp) {
        // Date takes milliseconds since the epoch, so this and the two methods below expect
        // milliseconds; the result is rendered in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm"); //24小时格式
        String oriTime = dateFormat.format(new Date(unixTimestamp));
        return oriTime;
    }

    /**
     * 时间戳转时间（格式：yyyy.MM.dd   HH:mm）
     *
     * @param unixTimestamp
     * @return
     */
    public static String unixTimestampToYYYYMMDDHHMM(long unixTimestamp) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd   HH:mm"); //24小时格式
        String oriTime = dateFormat.format(new Date(unixTimestamp));
        return oriTime;
    }

    /**
     * 时间戳转时间（格式：yyyy.MM.dd）
     *
     * @param unixTimestamp
     * @return
     */
    public static String unixTimestampToYYYYMMDD(long unixTimestamp) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String oriTime = dateFormat.format(new Date(unixTimestamp));
        return oriTime;
    }

    /**
     * 根据正则表达式判断字符串是否是手机号码
     *
     * @param phone
     * @return
     */
    public static boolean isPhoneNumber(String phone) {
        // Accepts exactly eleven digits starting with 1, with no spaces or country prefix:
        // "12345678901" matches, "1234567890" does not.
        String str = "^[1][0-9]{10}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * double类型有小数时保留两位小数，整数时不带小数
     *
     * @param number
     * @return
     */
    public static String doubleTwoStr(double number) {
        String s;
        // temp is the fractional part of the magnitude, e.g. 0.5 for -3.5; whole numbers skip
        // formatting and print through an int cast, so 5.0 gives "5".
        double temp = Math.abs(number) - ((int) Math.abs(number));
        if (temp > 0 && temp < 1) {
            DecimalFormat df = new DecimalFormat("#.00"); // 保留2位
            if (number == 0) {
                s = "0";
            } else if (number < 1 && number > 0) {
                // The "#.00" pattern drops the leading zero, so 0.5 formats as ".50" and the
                // prefix makes "0.50"; the negative branch turns -0.5 into "-0.50", while 3.14159
                // gives "3.14".
                s = "0" + df.format(number);
            } else if (number < 0 && number > -1) {
                s = "-0" + df.format(Math.abs(number));
            } else {
                s = df.format(number);
            }
        } else {
            s = (int) number + "";
        }
        return s;
    }

    /**
     * double类型保留1位小数点,用于百分率的表示
     *
     * @param number
     * @return
     */
    public static String rateDoubleTwoStr(double number) {
        String s;
        DecimalFormat df = new DecimalFormat("#.0"); // 保留1位
        if (number == 0) {
            s = "0";
        } else if (number < 1 && number > 0 && !df.format(number).startsWith("1")) {
            // 0.3 formats as ".3" and becomes "0.3"; values that round up, such as 0.97, already
            // format as "1.0", so the startsWith check skips the prefix and the last branch
            // returns "1.0".
            s = "0" + df.format(number);
        } else if (number < 0 && number > -1) {
            // -0.3 formats its magnitude to ".3" and becomes "-0.3"; values of size 1 or more,
            // like 12.34, format directly to "12.3".
            s = "-0" + df.format(Math.abs(number));
        } else {
            s = df.format(number);
        }
        return s;
    }

    /**
     * double类型保留最多两位小数点 (示例: 45 -> 45, 45.1 -> 45.1, 45.45 -> 45.45)
     * @param number
     * @return
     */
    public static String floatTwoStr(double number) {
        String s;
        //两个#表示最多取2位小数
        DecimalFormat df = new DecimalFormat("0.##");

        // The 0 before the point keeps a leading zero and trailing zeros are dropped, so 0.5 gives
        // "0.5" and 3.10 gives "3.1".
        s = df.format(number);
        return s;
    }

    /**
     * 判断是否为空
     *
     * @param str
     * @return
     */
    public static final boolean isEmpty(String str) {
        // null and whitespace-only strings such as "  " both count as empty, since the text is
        // trimmed before the check.
        return str == null || str.trim().isEmpty() || str.length() == 0;
    }

    /**
     * 格式化日期
     *
     * @param time
     * @param format
     * @return
     */
    public static Date getDateFromString(String time, String format) {
        // Returns null when time cannot be parsed with format, so callers must check the result;
        // an invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 给时间拼0
     *
     * @param time
     * @return
     */
    public static String add0(int time) {
        String s;
        // Pads single digits for clock display: 7 gives "07", 12 gives "12".
        if (time < 10) {
            s = "0" + time;
        } else {
            s = time + "";
        }
        return s;
    }

    /**
     * 将target中第一个"(key)"替换为replacement
     */
    public static String replaceByKey(String key, String replacement, String target) {
        // Empty or null target returns "", a null or empty replacement is treated as "", and an
        // empty key returns target unchanged.
        if (TextUtils.isEmpty(target)) {
            target = "";
        } else {
            if (TextUtils.isEmpty(replacement)) {
                replacement = "";
            }
            if (!TextUtils.isEmpty(key)) {
                int len = target.length();
                int inidx = 0;

                while (inidx < len - 1) {
                    // Scans occurrences left to right; a match counts only when the key sits
                    // directly between "(" and ")", otherwise the search resumes just past it.
                    int index = target.indexOf(key, inidx);
                    if (index == -1) {
                        break;
                    }
                    // index > 0 guarantees a character before the key and index + key.length() <
                    // len one after it, so both charAt reads stay in range.
                    if (index > 0 && index < len && index + key.length() < len && target.charAt(index - 1) == '(' && target.charAt(index + key.length()) == ')') {
                        Log.d("URL", "index - 1 : " + target.charAt(index - 1));
                        Log.d("URL", "index + len : " + target.charAt(index + key.length()));
                        // Cuts out the brackets along with the key and stops after the first
                        // replacement: key "id", replacement "42" and target "a?x=(id)" give index
                        // 5 and result "a?x=42".
                        target = target.substring(0, index - 1) + replacement + target.substring(index + key.length() + 1);
                        break;
                    }
                    inidx = index + key.length();
                }
            }
        }
        return target;
    }

    public static final String SERVICE_TELEPHONE = "4000000000";

    public static final String USER_SERVICE_URL = "http://www.shop-service.example/apphtml/shop_license.html";
}
