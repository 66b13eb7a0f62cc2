/*
 * Flattens the game's role info into string pairs, from either a map or a JSON object, and sends
 * them to the server through NetHandler.setRoleInfo when run.
 */
package com.sdk.tysdk.run;

import android.app.Activity;

import com.sdk.tysdk.handle.NetHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reports the game's role info (whatever keys the game gives) to the server. */
public class InfoRun implements Runnable {
    private final Activity activity;
    /**
     * Keeps the keys in the order they were read.
     */
    private final Map<String, String> role = new LinkedHashMap<>();

    public InfoRun(Activity activity, HashMap<String, Object> info) {
        this.activity = activity;
        for (Map.Entry<String, Object> e : info.entrySet()) {
            // String.valueOf turns a null value into the text "null".
            role.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    public InfoRun(Activity activity, JSONObject info) {
        this.activity = activity;
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            role.put(key, String.valueOf(info.opt(key)));
        }
    }

    @Override
    public void run() {
        // No callback is passed, so the result is not reported back.
        NetHandler.setRoleInfo(role, null);
    }
}
