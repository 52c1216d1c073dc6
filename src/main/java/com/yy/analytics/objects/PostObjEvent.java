/*
 * Holds one event as public fields that Gson serializes into a line of the cache file. The
 * constructor also records the current and previous page from UmsAgent at the moment the event is
 * created.
 */
package com.yy.analytics.objects;

import com.yy.analytics.UmsAgent;

import java.util.List;
import java.util.Map;

public class PostObjEvent {
    
    public PostObjEvent(String type, String target, List<String> info,
            Map<String, String> params, int isPay, String time, String ptime) {
        this.type = type;
        this.target = target;
        this.infos = info;
        // new String requires UmsAgent to return non-null page names here.
        this.page = new String(UmsAgent.getCurrentPage());
        this.from = new String(UmsAgent.getPrePage());
        this.isPay = isPay;
        this.time = time;
        this.ptime = ptime;
        this.params = params;
    }

    public String type;
    public String target;
    public List<String> infos;
    public Map<String, String> params;
    public String page, from;
    public int isPay;
    public String ptime;
    public String time;
}
