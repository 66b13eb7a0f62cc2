/*
 * Loads an optional third-party platform SDK implementation whose class name is given in an XML
 * file in assets. init reads daldara_sdk_plugin_config.xml and keeps the parsed config.
 * getAutoPlatformSdk then loads the named class by reflection and creates an instance with its
 * no-argument constructor. Any failure while reading, parsing, loading or creating the instance is
 * logged and gives null. If init has not run yet, the config is still null and getAutoPlatformSdk
 * returns null.
 */
package com.daldara.game.sdk.autosdf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.IPlatformSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>AutoSdkPlugin</p>
 * 自动获取插件
 */
public class AutoSdkPlugin {
    //单例实例
    private static AutoSdkPlugin mInstance;
    //插件配置文件对象
    private AutoSdfPluginConfig mAutoSdfPluginConfig;

    /**
     * Lazily creates the single instance and checks again inside the class lock, so two threads
     * racing here do not both create one.
     */
    public static AutoSdkPlugin getInstance() {
        if (mInstance == null) {
            synchronized (AutoSdkPlugin.class) {
                if (mInstance == null) {
                    mInstance = new AutoSdkPlugin();
                }
            }
        }
        return mInstance;
    }

    /**
     * 读取xml 并将其封装为对象
     */
    private AutoSdfPluginConfig readConfig2Obj(Context mContext) {
        // Stays null when opening or parsing fails, so a missing or malformed file means no
        // plugin.
        AutoSdfPluginConfig autoSdfPluginConfig = null;
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open("daldara_sdk_plugin_config.xml");//默认在工程 assets 下面放置xml
            autoSdfPluginConfig = new AutoSdfPluginConfig();
            //将xml 文件解析为Document 对象
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();//XML文档解析工厂
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);//分析XML文档获取一个DOM对象
            Element element = document.getDocumentElement();//获取XML文档中的根元素

            NodeList childNodes = element.getChildNodes();
            // Only direct children of the root element are checked, so a pluginImplName nested
            // deeper is not found. The class name is the value of the element's first child, so
            // for example <config><pluginImplName>a.b.Impl</pluginImplName></config> gives
            // a.b.Impl.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if ("pluginImplName".equals(childNode.getNodeName())) {
                    //只取第一个 pluginImplName
                    autoSdfPluginConfig.setPluginImplName(childNode.getFirstChild().getNodeValue());
                    break;
                }
            }
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() > AutoSdfPluginConfig = " + autoSdfPluginConfig);
        } catch (Exception e) {
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() e = " + e.toString());
            autoSdfPluginConfig = null;
        } finally {
            // The stream is closed whether parsing succeeded or not; a failure to close is only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return autoSdfPluginConfig;
    }

    /**
     * 获取 第三方 的 sdk 的插桩实现
     */
    public IPlatformSdk getAutoPlatformSdk() {
        if (mAutoSdfPluginConfig == null) {
            Log.i(SdkManager.DaldaRaSdkTag, "不存在第三方");
            return null;
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "存在第三方");
            String pluginImplName = mAutoSdfPluginConfig.getPluginImplName();
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);
            // An empty or null name returns null without trying to load anything.
            if (!TextUtils.isEmpty(pluginImplName)) {
                try {
                    //class.forName 加载类的时候，就会执行类的 静态代码块 和 静态字段
                    Class platformSdkImpl = Class.forName(pluginImplName);
                    Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > platformSdkImpl(Class) = " + platformSdkImpl);
                    if (platformSdkImpl != null) {
                        // If the class does not implement IPlatformSdk, the cast throws
                        // ClassCastException, which the general catch below logs before null is
                        // returned.
                        return (IPlatformSdk) platformSdkImpl.newInstance();
                    }
                } catch (InstantiationException e) {
                    Log.i(SdkManager.DaldaRaSdkTag, "crash e = " + e.toString());
                } catch (Exception e) {
                    Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > e = " + e.toString());
                }
            }
        }
        return null;
    }

    public void init(Context mContext) {
        //读取xml 插件配置文件
        if (mAutoSdfPluginConfig == null) {
            mAutoSdfPluginConfig = readConfig2Obj(mContext);
        }
    }

}
