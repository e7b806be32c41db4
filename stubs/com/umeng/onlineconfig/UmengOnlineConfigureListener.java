/*
 * Stand-in for the online-config service's listener (see OnlineConfigAgent).
 */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject config);
}
