/*
 * Static helpers used across the SDK: main-thread toasts, float ball teardown, device and app
 * checks, a browser launch and the pay button background. They also report a pay result, first
 * closing the SDK screen through EventBus and then telling the game's payment listener. The class
 * holds no state of its own, and the pay listener is read from TYSDKManager at each call.
 */
package com.sdk.tysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.tysdk.TYSDKManager;
import com.sdk.tysdk.event.FinishSDkEvent;
import com.sdk.tysdk.interfaces.OnPaymentListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class AppUtils {
    /** A file of this name on external storage turns the SDK's log on. */
    public static final String LOG_FLAG_FILE = "tysdk_log";

    /** A toast on the main thread; nothing without a context. */
    public static void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // Posting to the main looper lets any thread call this, such as a network callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The application context keeps the queued toast from holding on to an activity.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Releases what the SDK holds on screen: the float ball. */
    public static void recycle() {
        FloatWindowUtils.closeFloatWindow();
        FloatWindowUtils.stop();
    }

    public static int targetSdkVersion_get(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean isOutPutLog() {
        // Checked on every call, so creating or deleting the file takes effect at once.
        return new File(Environment.getExternalStorageDirectory(), LOG_FLAG_FILE).exists();
    }

    public static boolean fileIsOnAssets(Context context, String name) {
        // open throws IOException when the asset is missing; try-with-resources closes the stream
        // when the asset is found.
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens the url in the browser. */
    public static void openWebView(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browser is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static boolean isLand(Context context) {
        // A null context counts as portrait.
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The pay button's rounded orange background. */
    public static void setTextViewBackground(TextView textView) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FF8A00"));
        bg.setCornerRadius(DimensionUtil.dip2px(textView.getContext(), 4));
        textView.setBackground(bg);
    }

    /** Tells the game the order is paid and closes the pay screen (if still open). */
    public static void onPayReqSuc(Activity activity, String msg, Double money) {
        // An open TYSDKActivity finishes on this event on the main thread; if no screen is
        // registered, nothing closes.
        EventBus.getDefault().post(new FinishSDkEvent());
        OnPaymentListener listener = TYSDKManager.sOnPaymentListener;
        // A game that set no payment listener gets no result.
        if (listener != null) {
            listener.onPaySuccess(msg, money);
        }
    }

    /** Tells the game the order is not paid and closes the pay screen (if still open). */
    public static void onPayReqFail(Activity activity, String msg, Double money) {
        EventBus.getDefault().post(new FinishSDkEvent());
        OnPaymentListener listener = TYSDKManager.sOnPaymentListener;
        if (listener != null) {
            listener.onPayFailed(msg, money);
        }
    }

    public static BigDecimal double2BigDecimal(double d) {
        // Going through Double.toString keeps the short decimal: 0.1 becomes exactly 0.1, whereas
        // new BigDecimal(0.1) would carry the binary error digits.
        return new BigDecimal(Double.toString(d));
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinAvailible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String pkg) {
        if (context == null) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is not installed or not visible to
            // this app.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
