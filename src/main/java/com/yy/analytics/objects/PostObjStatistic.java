/*
 * Holds one analytics event: its time, the target that was tracked and an extra info string, all
 * set in the constructor and read-only afterwards.
 */
package com.yy.analytics.objects;

/**
 * 统计数据
 */
public class PostObjStatistic {
    private String time; // 时间
    private String target; // 统计目标
    private String info; // 附加信息

    public PostObjStatistic(String time, String target, String info) {
        this.time = time;
        this.target = target;
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public String getTarget() {
        return target;
    }

    public String getInfo() {
        return info;
    }
}
