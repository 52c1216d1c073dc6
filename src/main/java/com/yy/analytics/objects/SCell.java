package com.yy.analytics.objects;

/**
 * MCCMNC is MCC followed by MNC in decimal digits. For example, MCC 460 and MNC 00 give 46000.
 */
public class SCell {
    public int CID; // 基站唯一标识（GSM 时，CID 含义为 Cell id，最多 16bit，取值 0~65534;cdma 时，CID
                    // 含义为 base station id，最多 32bit
    public int LAC; // 位置区码:当前基站的区域码。有效范围 0-65535
    public int MNC; // 网络代码:对于GSM 网络来说MNC 即 Mobile Network Code,用于唯一确定移动台所归属的GSM
                    // 移动网络，由2 个十进制数字组成（中国为00）
    public int MCCMNC; // sim的MCCMNC。把MCC和MNC拼起来（顺序是MccMnc，没有shift位），能得到这个整数
    public int MCC; // 移动国家代码:由三个十进制数字组成（中国为460）
}
