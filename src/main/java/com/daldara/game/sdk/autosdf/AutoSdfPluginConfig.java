package com.daldara.game.sdk.autosdf;

/**
 * The plug-in named in assets/daldara_sdk_plugin_config.xml.
 */
public class AutoSdfPluginConfig {

    private String pluginImplName;

    public String getPluginImplName() {
        return pluginImplName;
    }

    public void setPluginImplName(String pluginImplName) {
        this.pluginImplName = pluginImplName;
    }

    @Override
    public String toString() {
        return "AutoSdfPluginConfig{pluginImplName='" + pluginImplName + "'}";
    }
}
