/*
 * Plain stand-in for the Alibaba Baichuan SDK (the Taobao sign-in and trade service), which
 * cannot be had here. Only the members the app calls exist.
 */
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

/**
 * Affiliate ids attached to a trade page.
 */
public class AlibcTaokeParams {

    public Map<String, String> extraParams;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }

    public void setPid(String pid) {
    }

    public void setAdzoneid(String adzoneid) {
    }
}
