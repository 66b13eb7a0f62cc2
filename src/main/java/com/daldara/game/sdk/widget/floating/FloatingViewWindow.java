/*
 * Prepares overlay window params and a FloatingView that shares them, then adds the view to or
 * removes it from the window manager on request, with isShowingFloatingView guarding against a
 * second add or a remove when not shown.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.Utils;

public class FloatingViewWindow {
    private Activity mActivity;
    private WindowManager.LayoutParams mFloatingViewParams;
    private WindowManager mWindowManager;
    private FloatingView mFloatingView;
    private boolean isShowingFloatingView;

    public FloatingViewWindow(Activity activity) {
        mActivity = activity;
        mWindowManager = (WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        initViews();
    }

    /**
     * Chooses the window type by API level: TYPE_TOAST for 19 to 24, TYPE_APPLICATION_OVERLAY for
     * 26 and up, TYPE_PHONE below 19 and on 25, so each level gets exactly one type.
     */
    private void initViews() {
        //获取布局参数
        mFloatingViewParams = new WindowManager.LayoutParams();
        //设置布局显示的类型（它是非应用区域，非应用窗口类型。会显示在应用程序的之上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            // sdk >= 19 && sdk != 25
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                //sdk在19至24之间
                mFloatingViewParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //sdk 大于或等于 26
                mFloatingViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        } else {
            //sdk < 19 或 sdk == 25
            mFloatingViewParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置布局触摸事件标记（1.不需要获取焦点 2.窗口外的其他区域的事件传递给后面的视图）
        mFloatingViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //以左上角为坐标原点
        mFloatingViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        //声明的图片格式
        mFloatingViewParams.format = PixelFormat.RGBA_8888;
        //width：布局的宽；height：布局的高
        mFloatingViewParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatingViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置布局开始显示的位置
        mFloatingViewParams.x = 0;//初始位置x轴坐标
        // With top-left gravity the window starts at the left edge; y is half the screen height in
        // portrait, otherwise half of what getScreenWidth returns.
        int screenOrientation = Utils.getInstance().getScreenOrientation(mActivity);
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mFloatingViewParams.y = UtilDPI.getScreenHeight(mActivity) / 2;//初始位置y轴坐标
        } else {
            mFloatingViewParams.y = UtilDPI.getScreenWidth(mActivity) / 2;//初始位置y轴坐标
        }

        // The view keeps this same params object and writes x and y into it when it moves, so its
        // position carries over when it is hidden and shown again.
        mFloatingView = new FloatingView(mActivity, mFloatingViewParams);
    }

    /**
     * 隐藏浮窗
     */
    public void hideFloatingView() {
        // The flag keeps removeView from being called on a view that isn't attached.
        if (isShowingFloatingView) {
            isShowingFloatingView = false;
            mWindowManager.removeView(mFloatingView);
            Log.i(SdkManager.DaldaRaSdkTag, "悬浮框隐藏成功");
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "悬浮框隐藏失败（当前没有显示）");
        }
    }

    public void refItemsData() {
        if (mFloatingView != null)
            mFloatingView.refItemsData();
    }

    /**
     * 显示浮窗
     */
    public void showFloatingView() {
        if (isShowingFloatingView) {
            Log.i(SdkManager.DaldaRaSdkTag, "悬浮框调用异常:悬浮框显示中");
        } else {
            // Set only once the view is attached: addView throws without the overlay permission.
            mWindowManager.addView(mFloatingView, mFloatingViewParams);
            isShowingFloatingView = true;
            Log.i(SdkManager.DaldaRaSdkTag, "游戏SDK悬浮框添加成功");
        }
    }
}
