/*
 * Target and info list that JsonUtil.parseWebEvent fills from web-page JSON.
 */
package com.yy.analytics.objects;

import java.util.List;

public class WebEvent {
    
    public String target;
    
    public List<String> infos;
}
