/*
 * Decodes popup control JSON into a display code, a page URL and a stop flag. The code decides
 * whether the popup shows and whether its page takes focus.
 */
package com.belvazo.auth;

import org.json.JSONObject;

public class PopConfig {
    private int code;
    private String url;
    private int needStop;


    /**
     * Missing keys give code 0 (popup hidden), an empty URL and needStop false.
     */
    public static  PopConfig parseFromJson(JSONObject json){
        PopConfig popConfig = new  PopConfig();
        popConfig.setCode(json.optInt("code"));
        popConfig.setUrl(json.optString("url"));
        popConfig.setNeedStop(json.optInt("needStop"));
        return popConfig;

    }

    /**
     * {"code": 1,"url":"http://", "needStop":1}
     * Pop窗口控制参数
     * @return 0:不显示; 1: 显示且页面不聚焦 2: 显示且页面聚焦
     */
    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public boolean getNeedStop(){
        // Only the exact value 1 counts as true.
        return 1 == needStop;
    }

    public boolean isShow(){
        // Codes 1 and 2 show the popup and only 2 also focuses it; any other value, such as 3,
        // hides it.
        return (code == 1 || code == 2);
    }

    public boolean isFocus(){
        return code == 2;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNeedStop(int needStop){
        this.needStop = needStop;
    }

}
