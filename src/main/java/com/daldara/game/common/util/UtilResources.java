package com.daldara.game.common.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app package; 0 when the name or the context is missing.
 */
public class UtilResources {

    private static Context mContext;

    public static void initResourcesContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void destroy() {
        mContext = null;
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    private static int getIdentifier(String name, String type) {
        if (mContext == null) {
            return 0;
        }
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
