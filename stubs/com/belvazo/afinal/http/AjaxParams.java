/*
 * Stand-in for the afinal-like com.belvazo.afinal HTTP library (an outside library): the form
 * fields of a request. Null keys and values are dropped.
 */
package com.belvazo.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }
}
