/*
 * Stand-in for the online-config service, which is not rebuilt. updateOnlineConfig reads the
 * key/value config as one JSON object from the URL (file: or http: on this machine) named by the
 * system property "onlineconfig.url"; with no setting, or no data there, the listener hears null.
 */
package com.umeng.onlineconfig;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public final class OnlineConfigAgent {
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();
    private UmengOnlineConfigureListener listener;
    private JSONObject config = new JSONObject();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public void updateOnlineConfig(Context context) {
        JSONObject received = null;
        String location = System.getProperty("onlineconfig.url");
        if (location != null) {
            try (InputStream in = new URL(location).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                received = new JSONObject(out.toString("UTF-8"));
                config = received;
            } catch (Exception e) {
                received = null;
            }
        }
        if (listener != null) {
            listener.onDataReceived(received);
        }
    }

    /** The value stored under key, as text; "" when there is none. */
    public String getConfigParams(Context context, String key) {
        return config.optString(key, "");
    }
}
