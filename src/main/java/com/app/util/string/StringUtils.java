package com.app.util.string;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.app.R;
import com.app.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

    public static final String MOBILE_PHONE_EXP = "^1[34587]\\d{9}$";

    private static Pattern mPattern = null;

    public static boolean checkEmail(String email) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 不含替换字符(U+FFFD)和U+FFFF时返回true
     *
     * @param chineseStr
     * @return
     */
    public static final boolean isChineseCharacter(String chineseStr) {
        char[] charArray = chineseStr.toCharArray();

        for (int i = 0; i < charArray.length; i++) {
            if (!((charArray[i] >= '\u0000' && charArray[i] < '\uFFFD') || (charArray[i] > '\uFFFD' && charArray[i] < '\uFFFF')))
                return false;
        }
        return true;
    }

    /**
     * 是否包含乱码字符
     *
     * @param str
     * @return
     */
    public static final boolean isSpecialCharacter(String str) {
        return str.contains("ï¿½");
    }

    /**
     * 校验特殊字符集
     *
     * @param str
     * @return
     */
    public static boolean checkCharacter(String str) {
        if (str.contains("&") || str.contains("^") || str.contains("|") || str.contains("<") || str.contains(">") || str.contains("\\")
                || str.contains("=") || str.contains("'") || str.contains("$") || str.contains("@") || str.contains("#")
                || str.contains("*") || str.contains("+") || str.contains("-") || str.contains(".") || str.contains("?")
                || str.contains(",") || str.contains(";") || str.contains(":") || str.contains("%") || str.contains("!")
                || str.contains("&") || str.contains("(") || str.contains(")") || str.contains("[") || str.contains("]")
                || str.contains("{") || str.contains("}") || str.contains("`") || str.contains("~") || str.contains("/")
                || str.contains("_") || str.contains("，") || str.contains("。") || str.contains(" ") || str.contains("；")
                || str.contains("：") || str.contains("‘") || str.contains("’") || str.contains("、")
                || str.contains("“") || str.contains("”") || str.contains("·") || str.contains("'") || str.contains("——")
                || str.equals("//")) {
            return true;
        }
        return false;
    }

    /**
     * 校验是否包含特殊字符集
     *
     * @param str
     * @return
     */
    public static boolean checkIsContainsCharacter(String str) {
        if (str.contains("/") || str.contains("@") || str.contains("*") || str.contains("&") || str.contains("^")
                || str.contains("|") || str.contains("<") || str.contains(">") || str.contains("\\") || str.contains("=")
                || str.contains("'") || str.contains("$") || str.equals("#")) {
            return true;
        }
        return false;
    }

    public static boolean checkCharacterIsSpecial(String str) {
        int specialCount = 0;
        int k;
        for (k = 0; k < str.length(); k++) {
            String s = str.substring(k, k + 1);
            if (s.equals("@") || s.equals("#") || s.equals("*") || s.equals("&") || s.equals("^") || s.equals("|")
                    || s.equals("<") || s.equals(">") || s.equals("\\") || s.equals("=") || s.equals("'") || s.equals("$")
                    || s.equals("/")) {
                specialCount += 1;
            }
        }
        return specialCount == str.length() ? true : false;
    }

    /**
     * 验证是不是数字和-
     *
     * @param str
     * @return
     */
    public static boolean patternPhoneMatcher(String str) {
        Pattern pattern = Pattern.compile("[0-9,-]{1,}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 验证是否是纯数字
     *
     * @param str
     * @return 是否是纯数字
     */
    public static boolean patternDigit(String str) {
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(str);
        boolean result = matcher.matches();

        if (LogUtils.DEBUG) {
            if (result) {
                LogUtils.i("该字符串是纯数字");
            } else {
                LogUtils.i("该字符串不是纯数字");
            }
        }

        return result;
    }

    /**
     * 验证是否是纯数字和英文
     *
     * @param str
     * @return 是否是纯数字和(或)字母
     */
    public static boolean patternDigitAndLetter(String str) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
        Matcher matcher = pattern.matcher(str);
        boolean result = matcher.matches();

        if (LogUtils.DEBUG) {
            if (result) {
                LogUtils.i("该字符串是纯数字和(或)字母");
            } else {
                LogUtils.i("不符合要求");
            }
        }

        return result;
    }

    /**
     * 校验昵称规则(纯数字,特殊字符)
     * @param nick
     * @return
     */
    public static boolean checkNickRulesCalibration(String nick){
        //特殊规则
        boolean  isDigits = false;
        boolean isAllSpecial = false;
        boolean hasSpecial = false;
        boolean rejected = false;
        isDigits = StringUtils.patternDigit(nick);
        isAllSpecial = StringUtils.checkCharacterIsSpecial(nick);
        hasSpecial = StringUtils.checkIsContainsCharacter(nick);
        //true 不通过
        if (isDigits || isAllSpecial || hasSpecial){
            rejected = true;
        }

        return !rejected;
    }

    /**
     * 返回对象是否为空<br>
     * <p/>
     * 如果对象为Null,返回true; 如果对象为"",返回true; 如果对象为"null",返回true; 如果以上都不是返回false;
     *
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(String input) {
        return (TextUtils.isEmpty(input) || ("null").equals(input) || ("NULL").equals(input) || input.equals(" ") || input
                .trim().equals("")) ? true : false;
    }

    public static boolean isEmpty(CharSequence input) {
        return (TextUtils.isEmpty(input) || ("null").equals(input) || ("NULL").equals(input) || input.equals(" ")) ? true : false;
    }

    /**
     * 取MD5的中间16位（大写）
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        String md5Str = "";
        if (!isEmpty(str)) {
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(str.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                if (LogUtils.DEBUG) {
                    e.printStackTrace();
                }
                return null;
            } catch (UnsupportedEncodingException e) {
                if (LogUtils.DEBUG) {
                    e.printStackTrace();
                }
                return null;
            }

            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            md5Str = md5StrBuff.substring(8, 24).toString().toUpperCase();
        }
        return md5Str;
    }

    /**
     * 字符串加密
     *
     * @param string
     * @return
     */
    public static String md5Encrypt(String string) {
        String md5String = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] byteData = digest.digest();
            md5String = toHexString(byteData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5String;
    }

    /**
     * 把byte[]数组转换成十六进制字符串表示形式
     *
     * @param byteData 要转换的byte[]
     * @return 十六进制字符串表示形式
     */
    private static String toHexString(byte[] byteData) {

        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        StringBuffer buffer = new StringBuffer(byteData.length * 2);
        for (int i = 0; i < byteData.length; i++) {
            buffer.append(HEX_DIGITS[(byteData[i] & 0xf0) >>> 4]);
            buffer.append(HEX_DIGITS[byteData[i] & 0x0f]);
        }
        return buffer.toString();
    }

    /**
     * @param cardNum 身份证号码
     * @return 是否符合身份证格式
     */
    public static boolean isIDCardLegitimate(String cardNum) {
        if (!TextUtils.isEmpty(cardNum)) {
            if (cardNum.length() == 15) {
                Pattern pattern = Pattern.compile("^[0-9]*$");
                Matcher matcher = pattern.matcher(cardNum);
                if (matcher.matches())
                    return true;
                else
                    return false;
            } else if (cardNum.length() == 18) {
                final int[] ary = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                final char[] ch = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
                int sum = 0;
                char checkChar;
                char[] cardChars = cardNum.toCharArray();
                for (int i = 0; i < cardChars.length - 1; i++) {
                    sum += (cardChars[i] - '0') * ary[i];
                }
                checkChar = ch[sum % 11];

                char lastNum = cardNum.charAt(17);
                // 防止最后一位用小写x表示的情况
                if (lastNum == 'x') {
                    lastNum = 'X';
                }
                return checkChar == lastNum;
            }
        }
        return false;
    }

    /**
     * 内容是否相等
     *
     * @param str1
     * @param str2
     * @return 如果相等 true, 不相等 false
     */
    public static boolean isEquals(String str1, String str2) {
        return !isEmpty(str1) && !isEmpty(str2) && str1.equals(str2);
    }

    public static boolean isLetters(String s) {
        int i = s.charAt(0);
        if ((i >= 65 && i <= 90) || (i >= 97 && i <= 122)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPureLetters(String s) {

        if ( !isEmpty(s) ) {
            for (char c : s.toCharArray()) {

                if (!(c >= 65 && c <= 90)) {

                    if ((c >= 97 && c <= 122)) {

                    } else {
                        if (LogUtils.DEBUG) {
                            LogUtils.e("输入内容：" + s + "不是纯字母");
                        }
                        return false;
                    }
                }

            }
        }

        if (LogUtils.DEBUG) {
            LogUtils.e("输入内容：" + s + "是纯字母");
        }
        return true;
    }

    public static CharSequence setKeywordColor(CharSequence text, final ILinkOnClickListener linkOnClickListener, String keyword) {
        return setKeywordColor(text, linkOnClickListener, keyword, -1);
    }

    public static CharSequence setKeywordColor(CharSequence text, final ILinkOnClickListener linkOnClickListener, String keyword, float textSize) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        if (!TextUtils.isEmpty(keyword)) {
            int startIndex = builder.toString().indexOf(keyword);
            if (startIndex > -1) {
                int endIndex = startIndex + keyword.length();
                builder.setSpan(new LinkSpanOnClickListener(linkOnClickListener, keyword, textSize), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    public static CharSequence setKeywordColor(CharSequence text, final ILinkOnClickListener linkOnClickListener, String keyword, float textSize, int color) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        if (!TextUtils.isEmpty(keyword)) {
            int startIndex = builder.toString().indexOf(keyword);
            if (startIndex > -1) {
                int endIndex = startIndex + keyword.length();
                builder.setSpan(new LinkSpanOnClickListener(linkOnClickListener, keyword, textSize, color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    /**
     * 获取url路径的最后一段
     *
     * @param url
     */
    public static String getUrlMethod(String url) {
        String method = "";
        try {
            URL uri = new URL(url);
            String path = uri.getPath();
            method = path.substring(path.lastIndexOf("/") + 1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return method;
    }

    public static boolean isCN(String str) {
        boolean isCN = false;

        try {
            byte[] bytes = str.getBytes("UTF-8");
            if (bytes.length != str.length())
                isCN = true;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return isCN;
    }

    public static String getDistance(String distance, Context context) {

        int ds = 0;
        try {
            ds = Integer.parseInt(distance);
        } catch (Exception e) {

        }

        String s = "";
        if (ds <= 1000) {
            s = String.valueOf(ds) + context.getString(R.string.str_hotel_meter);
        } else {
            float fdis = (float) ds / 1000.0f;
            DecimalFormat df = new DecimalFormat("#.00");
            s = String.valueOf(df.format(fdis)) + context.getString(R.string.str_hotel_kilometer);
        }
        return s;
    }

    /**
     * 高亮显示数字内容, 半角状态
     *
     * @param spannable
     * @param color
     */
    public static void highlightDigitContent(Context context, Spannable spannable, int color) {
        Pattern pattern = Pattern.compile("[[\\s]0-9]{1,20}", Pattern.MULTILINE);
        Matcher digitMatcher = pattern.matcher(spannable);

        while (digitMatcher.find()) {
            int start = digitMatcher.start();
            int end = digitMatcher.end();

            if (!(end - start == 1 || end - start > 1)) {
                break;
            }

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannable.setSpan(colorSpan, start, end, spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 正则表达式得到字符串中的host值
     *
     * @param url 网址
     * @return host
     */
    public static String getHost(String url) {
        if (isEmpty(url)) return "";
        String s = "";
        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        Matcher matcher = p.matcher(url);
        if (matcher.find())
            s = matcher.group();
        return s;
    }

    /**
     * 过滤特殊字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */

    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return textLength;
    }


    private static Pattern buildPattern(CharSequence blogContent) {

        if (mPattern == null) {
            mPattern = Pattern.compile("\\@[[^\uFF01]&&[^\u3001]&&[^?]&&[^\uFE51]&&[^`]&&[^\uFF07]&&[^\u02CA]&&[^\u02CB]&&[^\u2032]&&[^\u003F]&&[^\u201C]&&[^\uFF03]&&[^\uFF04]&&[^\uFF05]&&[^\uFF06]&&[^\u2018]&&[^\uFF08]&&[^\uFF09]&&[^\uFF0A]&&[^\uFF0B]&&[^\uFF0C]&&[^\uFF0D]&&[^\u3002]" +
                            "&&[^\uFF0F]&&[^\uFF1A]&&[^\uFF1B]&&[^\uFF1C]&&[^\uFF1D]&&[^\uFF1E]&&[^\uFF1F]&&[^\u2026\u2026]&&[^\uFF40]&&[^\uFF5B]&&[^\uFF5C]&&[^\uFF5D]&&[^\uFF5E]&&[^\uFF3B]&&[^\uFF3D]&&[^\u300A]&&[^\u300B]&&[^\u300C]" +
                            "&&[^\u300D]&&[^\u300E]&&[^\u300F]&&[^\u3016]&&[^\u3017]&&[^\u3010]&&[^\u3011]&&[\\S]]+"
                    , Pattern.CASE_INSENSITIVE);
        }
        return mPattern;
    }

    /**
     * 格式化评论文字
     *
     * @param text              所要展示的文字
     * @param linkOnClickListener
     * @return
     */
    public static CharSequence setFormatCommentText(CharSequence text, final ILinkOnClickListener linkOnClickListener, String placeName) {

        Pattern pattern = buildPattern(text);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            String nickname = matcher.group().replace("@", "");

            AtLinkSpanOnClickListener atLinkSpanOnClickListener = new AtLinkSpanOnClickListener(linkOnClickListener, nickname);
            builder.setSpan(atLinkSpanOnClickListener, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return builder;
    }
}
