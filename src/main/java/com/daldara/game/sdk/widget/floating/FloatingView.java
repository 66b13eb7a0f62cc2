/*
 * Shows a floating icon in a window-manager window whose params the caller supplies, plus a
 * horizontal popup menu built from LoginDataContainer's item list. When the icon sits idle for 3
 * seconds, a handler message starts an animation that fades it, slides it off toward its side,
 * swaps in an edge icon and slides it back; opening the menu or a move away from the edge cancels
 * this. changeUserCenterShow toggles the menu, and closing it restarts the idle timer. A red dot
 * on the icon shows whether any item has a new message and is hidden while the menu is open.
 * mCurShowFlag picks the icon, the dot's margin and the menu's side.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatingView extends FrameLayout {
    private static final int HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM = 1001;
    private Activity mActivity;
    private WindowManager.LayoutParams mWindowManagerParams;
    private WindowManager mWindowManager;
    /**
     * True while the edge icon is shown; switchIcon compares against it so it only swaps images
     * when the state changes.
     */
    private boolean isStickEdge = false;
    /**
     * Set by showPop and cleared by the popup's dismiss listener; while true the edge animation
     * won't start and the icon's red dot stays hidden.
     */
    private boolean isShowPopup = false;
    /**
     * SHOW_LEFT or SHOW_RIGHT: decides slide direction, icon image, red-dot margin and the popup's
     * side.
     */
    private int mCurShowFlag = SHOW_LEFT;
    /**
     * True from the start of the fade until the slide-back ends; stopStickEdgeAnim clears it so a
     * later end callback does nothing.
     */
    private boolean isPlayStickEdgeAnimatorIng = false;
    private MyHandler mHandler = new MyHandler(this);
    private FrameLayout mFlMainIconContainer;
    private int mFloatingIconSize;
    private int mFloatingCloseIconSize;
    private View mRedPointView;
    private FrameLayout.LayoutParams mRedPointViewParams;
    private int mRedPointViewMarginOffsetSize;
    private int mRedPointViewSize;
    private ImageView mIvFloatingIcon;
    private PopupWindow mPopupWindow;
    private LinearLayout mLlPopupView;
    private FrameLayout mFlPopupViewContainer;
    /**
     * Loaded lazily by refShowNewMsgTips and replaced by each refItemsData.
     */
    private List<FloatingItemInfo> mFloatingItemList;
    private int mPopupXOffsetSize;
    private int mPopupYOffsetSize;
    private int mMenuMargin;

    public FloatingView(Activity activity, WindowManager.LayoutParams windowManagerParams) {
        super(activity);
        this.mActivity = activity;
        mWindowManagerParams = windowManagerParams;
        mFloatingIconSize = UtilDPI.dip2px(mActivity, 50.0f);
        mFloatingCloseIconSize = UtilDPI.dip2px(mActivity, 20.5f);
        mRedPointViewMarginOffsetSize = UtilDPI.dip2px(mActivity, 2.0f);
        mRedPointViewSize = UtilDPI.dip2px(mActivity, 8.0f);

        mMenuMargin = UtilDPI.dip2px(mActivity, 10f);
        mPopupXOffsetSize = UtilDPI.dip2px(mActivity, 13f);
        // 49 dp: used as the negative y offset that lifts the popup over the 50 dp icon, and, less
        // mPopupXOffsetSize, as the popup's padding.
        mPopupYOffsetSize = mFloatingIconSize - UtilDPI.dip2px(mActivity, 1f);

        // Icon and red dot share this inner container, so animations move both together and the
        // popup anchors to it.
        mFlMainIconContainer = new FrameLayout(activity);
        addView(mFlMainIconContainer);
        {
            //添加红点到容器中
            mRedPointView = new View(activity);
            mRedPointView.setBackgroundResource(UtilResources.getDrawableId("ll_shape_red_dot"));
            mRedPointViewParams = new FrameLayout.LayoutParams(mRedPointViewSize, mRedPointViewSize);
            mRedPointViewParams.topMargin = UtilDPI.dip2px(mActivity, 5.0f);
            mRedPointView.setLayoutParams(mRedPointViewParams);
            // The margin is 50 − 2·8 = 34 dp.
            resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
            mRedPointView.setVisibility(View.GONE);
            //添加悬浮icon
            mIvFloatingIcon = new ImageView(activity);
            mIvFloatingIcon.setLayoutParams(new FrameLayout.LayoutParams(mFloatingIconSize, mFloatingIconSize));
            // Forced, because isStickEdge starts false, the same as the requested state, so an
            // unforced call would never set the first image.
            switchIcon(true, false);
            // The icon is added before the red dot so the dot draws on top of it.
            mFlMainIconContainer.addView(mIvFloatingIcon);
            //添加消息红点到容器中
            mFlMainIconContainer.addView(mRedPointView);
        }
        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setOnTouchListener(new FloatingOnTouchListener(activity, this));

        // initPop also queues the first idle timer, so the edge animation first runs 3 s after
        // construction.
        initPop();
    }

    /**
     * Builds one menu cell. Inflating with mLlPopupView as parent without attaching gives it
     * LinearLayout params, which the margin cast relies on; every cell but the last gets a 10 dp
     * right gap. The item name goes in the tag so showOrHideNewMsgTips can find the cell, and the
     * click listener sits on the inner container, not the root.
     */
    private View genFloatingItemView(final FloatingItemInfo info, boolean isLast, View.OnClickListener listener) {
        final View view = LayoutInflater.from(mActivity).inflate(UtilResources.getLayoutId("ll_floating_item_view"), mLlPopupView, false);
        if (!isLast) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.rightMargin = mMenuMargin;
        }
        view.setTag(info.getName());
        ImageView ivIcon = (ImageView) view.findViewById(UtilResources.getId("ll_ivIcon"));
        TextView tvName = (TextView) view.findViewById(UtilResources.getId("ll_tvName"));
        View viewNewMsgTips = view.findViewById(UtilResources.getId("ll_viewNewMsgTips"));
        viewNewMsgTips.setVisibility(info.isHasNewMsg() ? View.VISIBLE : View.GONE);
        tvName.setText(info.getName());
        // The default menu icon fills in both while the image loads and if loading fails.
        ImageHelper.with(mActivity).load(info.getIcon())
                .placeholder(UtilResources.getDrawableId("floating_menu_def_icon"))
                .error(UtilResources.getDrawableId("floating_menu_def_icon"))
                .into(ivIcon);
        View viewContainer = view.findViewById(UtilResources.getId("ll_itemContainer"));
        viewContainer.setOnClickListener(listener);
        return view;
    }

    /**
     * Runs from the handler once the idle timer fires, and does nothing if the menu is open or a
     * run is already playing. Phase one takes 1200 ms: alpha 1 to 0.3 over the first 600 ms, then,
     * through its 600 ms start offset, a slide by the container's own width (left for SHOW_LEFT,
     * right otherwise) over the next 600 ms. Phase two swaps in the edge icon and slides back to 0
     * over 600 ms.
     */
    private void handlerStartStickEdgeAnim() {
        if (isShowPopup || isPlayStickEdgeAnimatorIng) {
            return;
        }
        isPlayStickEdgeAnimatorIng = true;

        //设置整体动画集合
        AnimationSet animationSet = new AnimationSet(true);
        //设置渐变动画效果
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.3f);
        alphaAnim.setDuration(600);
        //设置移动动画效果

        Animation translateAnim;
        if (mCurShowFlag == SHOW_LEFT) {
            translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        } else {
            translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        }
        translateAnim.setDuration(600);
        translateAnim.setStartOffset(600);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(translateAnim);
        // Holds the container at the faded, shifted end state until phase two's animation replaces
        // it.
        animationSet.setFillAfter(true);

        //动画播放完毕后，切换icon
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Phase two is skipped if the menu opened meanwhile or stopStickEdgeAnim has
                // cleared the flag.
                if (isShowPopup || !isPlayStickEdgeAnimatorIng) {
                    return;
                }
                // The edge icon is set while the container is still shifted out, so it slides back
                // into view.
                switchIcon(true);

                //移回原位的动画
                Animation translateAnim;
                if (mCurShowFlag == SHOW_LEFT) {
                    translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                } else {
                    translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                }
                translateAnim.setDuration(600);
                translateAnim.setFillAfter(true);

                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the end of phase two clears the flag, so a new run can't start
                        // while either phase plays.
                        isPlayStickEdgeAnimatorIng = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mFlMainIconContainer.startAnimation(translateAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //开启动画
        mFlMainIconContainer.startAnimation(animationSet);
    }

    /**
     * Builds the popup once: a 48 dp tall horizontal row inside a frame whose padding is set per
     * side in showPop. The popup takes no focus and clipping is off, so it may extend past the
     * screen edge. Its dismiss listener resets isShowPopup, refreshes the icon's red dot and
     * restarts the idle timer.
     */
    private void initPop() {
        mFlPopupViewContainer = new FrameLayout(mActivity);
        mLlPopupView = new LinearLayout(mActivity);
        mLlPopupView.setOrientation(LinearLayout.HORIZONTAL);
        int h = UtilDPI.dip2px(mActivity, 48);
        mLlPopupView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
        mFlPopupViewContainer.addView(mLlPopupView);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(mFlPopupViewContainer);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal dispatch to its views.
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopup = false;
                refShowNewMsgTips(true);
                startStickEdgeAnim();
            }
        });
        // Taps on the frame that no item container consumes, such as its padding, close the menu.
        mFlPopupViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        startStickEdgeAnim();
    }

    /**
     * 刷新新消息提示UI(在PopupWindow 显示的时候，消息UI会对PopupWindow的每一个item进行刷新)
     *
     * @param checkPopupShow 为false时，会判断PopupWindow是否显示，若显示则会对其item进行红点刷新
     */
    private void refShowNewMsgTips(boolean checkPopupShow) {
        // Reads the list from LoginDataContainer only when none has been loaded yet.
        if (mFloatingItemList == null) {
            mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        }
        boolean showRedDot = false;
        // The loop runs to the end after a hit because, with checkPopupShow false and the menu
        // open, each cell's dot is refreshed too; with checkPopupShow true only showRedDot is
        // worked out.
        for (FloatingItemInfo itemInfo : mFloatingItemList) {
            if (itemInfo.isHasNewMsg()) {
                showRedDot = true;
            }
            if (checkPopupShow || !isShowPopup) {
                continue;
            }
            showOrHideNewMsgTips(itemInfo);
        }
        // While the menu is open the icon dot is hidden; otherwise it shows if any item has a new
        // message, e.g. flags false,true give VISIBLE and an empty list gives GONE.
        if (isShowPopup) {
            mRedPointView.setVisibility(View.GONE);
        } else {
            mRedPointView.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 重新设置红点的位置
     *
     * @param marginLeft 红点距离创建的margin(左)
     */
    private void resetRedPointViewMargin(int marginLeft) {
        // The margin is kept while the red point is GONE (its params are the view's own), and is
        // laid out when it shows again.
        mRedPointViewParams.leftMargin = marginLeft;
        if (mRedPointView.getVisibility() != View.GONE) {
            mRedPointView.setLayoutParams(mRedPointViewParams);
        }
    }

    /**
     * 显示或隐藏该item的消息需提示小红点
     *
     * @param itemInfo item信息
     */
    private void showOrHideNewMsgTips(FloatingItemInfo itemInfo) {
        // Changes only the first cell whose tag equals the item's name, skipping untagged
        // children; if none matches, nothing changes.
        int childCount = mLlPopupView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mLlPopupView.getChildAt(i);
            Object tag = childView.getTag();
            if (tag == null) {
                continue;
            }
            if (itemInfo.getName().equals(tag.toString())) {
                View viewNewMsgTips = childView.findViewById(UtilResources.getId("ll_viewNewMsgTips"));
                viewNewMsgTips.setVisibility(itemInfo.isHasNewMsg() ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }

    /**
     * Side codes for mCurShowFlag and the showFlag arguments; updateViewPosition treats -1 as
     * leaving the dot's side margin alone.
     */
    public static final int SHOW_LEFT = 1;
    public static final int SHOW_RIGHT = 2;

    /**
     * Marks the menu open first, then fills the row only when it is empty, so later openings reuse
     * the cells until refItemsData rebuilds them.
     */
    private void showPop(int showFlag) {
        isShowPopup = true;
        if (mLlPopupView != null && mLlPopupView.getChildCount() <= 0) {
            refItemsData();
        }

        Log.d("FloatingView", "mPopupYOffsetSize:" + mPopupYOffsetSize);
        Log.d("FloatingView", "mPopupXOffsetSize:" + mPopupXOffsetSize);

        if (showFlag == SHOW_LEFT) {
            Log.d("FloatingView", "showPop:右边显示菜单栏");

            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("floating_menu_bg_left"));
            // For SHOW_LEFT the row starts about 49 − 13 = 36 dp right of the anchor's left edge,
            // and the −49 dp y offset puts the popup's top about 1 dp below the top of the 50 dp
            // anchor, so the menu overlaps the icon's row.
            mFlPopupViewContainer.setPadding(mPopupYOffsetSize - mPopupXOffsetSize, 0, 0, 0);
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("ll_floating_menu_anim_style_left"));
            mPopupWindow.showAsDropDown(mFlMainIconContainer, 0, -mPopupYOffsetSize);
        } else {
            Log.d("FloatingView", "showPop:左边显示菜单栏");

            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("floating_menu_bg_right"));

            // The container is measured with its padding here, as it is not laid out before its
            // first showing. Its width right-aligns the popup 49 dp past the anchor's left edge.
            mFlPopupViewContainer.setPadding(0, 0, mPopupYOffsetSize - mPopupXOffsetSize, 0);
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mFlPopupViewContainer.measure(unspecified, unspecified);
            int mFlPopupViewContainerWidth = mFlPopupViewContainer.getMeasuredWidth();
            Log.d("FloatingView", "mFlPopupViewContainerWidth:" + mFlPopupViewContainerWidth);

            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("ll_floating_menu_anim_style_right"));

            mPopupWindow.showAsDropDown(mFlMainIconContainer, -(mFlPopupViewContainerWidth - mPopupYOffsetSize), -mPopupYOffsetSize);
        }
    }

    /**
     * Dropping any pending message first means each call restarts the full 3 s wait and at most
     * one start message is queued.
     */
    private void startStickEdgeAnim() {
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM, 3000);
    }

    /**
     * Cancels a pending start and, if a run is playing, clears the flag before clearAnimation so
     * any end callback in handlerStartStickEdgeAnim returns without starting phase two.
     */
    private void stopStickEdgeAnim() {
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        if (isPlayStickEdgeAnimatorIng) {
            isPlayStickEdgeAnimatorIng = false;
            mFlMainIconContainer.clearAnimation();
            mFlMainIconContainer.postInvalidate();
        }
    }

    private void switchIcon(boolean stickEdge) {
        switchIcon(false, stickEdge);
    }

    /**
     * Sets the icon image and the red dot's left margin: edge icon on the left 20.5 − 8 − 2 = 10.5
     * dp, edge on the right 50 − 20.5 + 2 = 31.5 dp, normal on the right 8 dp. Each dp term is
     * converted to pixels separately, so totals may differ by a pixel.
     */
    private void switchIcon(boolean force, boolean stickEdge) {
        if (force || isStickEdge != stickEdge) {
            //切换附着边界icon
            if (stickEdge) {
                if (mCurShowFlag == SHOW_LEFT) {
                    mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("floating_main_icon_close_left"));
                    resetRedPointViewMargin(mFloatingCloseIconSize - mRedPointViewSize - mRedPointViewMarginOffsetSize);
                } else {
                    mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("floating_main_icon_close_right"));
                    resetRedPointViewMargin(mFloatingIconSize - mFloatingCloseIconSize + mRedPointViewMarginOffsetSize);
                }
            } else {
                //切换默认icon
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("floating_main_icon"));
                if (mCurShowFlag == SHOW_LEFT) {
                    resetRedPointViewMargin(mFloatingIconSize - (mRedPointViewSize * 2));
                } else {
                    resetRedPointViewMargin(mRedPointViewSize);
                }
            }

            isStickEdge = stickEdge;
        }
    }

    /**
     * Toggles the menu and stores the side either way. An open menu is dismissed, and its listener
     * restores timer and dot. Otherwise the animation stops and the normal icon returns before
     * showing; refShowNewMsgTips(false) runs after showPop has set isShowPopup, so each cell's dot
     * is refreshed and the icon's dot hidden.
     */
    public void changeUserCenterShow(int showFlag) {
        mCurShowFlag = showFlag;
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            stopStickEdgeAnim();
            switchIcon(false);
            showPop(showFlag);
            refShowNewMsgTips(false);
        }
    }

    /**
     * Rebuilds every cell from the current list, then recomputes the icon dot. itemSize counts
     * from 1 so it equals the list size at the last item, e.g. with 3 items only the third gets no
     * right margin.
     */
    public void refItemsData() {
        mLlPopupView.removeAllViews();

        mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        int itemSize = 1;
        for (final FloatingItemInfo info : mFloatingItemList) {
            mLlPopupView.addView(genFloatingItemView(info, itemSize == mFloatingItemList.size(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag updates this cell's dot and the icon's dot before the
                    // item's page opens.
                    if (info.isHasNewMsg()) {
                        //清除消息
                        info.setHasNewMsg(false);
                        showOrHideNewMsgTips(info);
                        refShowNewMsgTips(true);
                    }
                    //打开条目链接
                    Intent intent = new Intent(mActivity, SDKActivity.class);
                    intent.putExtra("KEY_POSITION", 4);
                    intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, info.getLinkUrl());
                    mActivity.startActivity(intent);
                    //隐藏浮窗
                    mPopupWindow.dismiss();
                }
            }));
            itemSize++;
        }

        refShowNewMsgTips(true);
    }

    /**
     * Moves the window to x,y; unless the menu is open, also updates side and idle state. A
     * changed side moves the dot to that side's normal-icon margin. stickEdge true stores showFlag
     * and restarts the 3 s timer; false cancels any animation and restores the normal icon.
     */
    public void updateViewPosition(int x, int y, int showFlag, boolean stickEdge) {
        mWindowManagerParams.x = x;
        mWindowManagerParams.y = y;
        mWindowManager.updateViewLayout(this, mWindowManagerParams);
        // While the menu is open only the window moves; side, icon and timer stay as showPop left
        // them.
        if (isShowPopup) {
            return;
        }

        //根据左右显示，则重新设置红点距离距左边的距离
        if (showFlag != -1) {
            if (mCurShowFlag != showFlag) {
                mCurShowFlag = showFlag;
                if (mCurShowFlag == SHOW_LEFT) {
                    resetRedPointViewMargin(mFloatingIconSize - (mRedPointViewSize * 2));
                } else {
                    resetRedPointViewMargin(mRedPointViewSize);
                }
            }
        }

        if (stickEdge) {
            mCurShowFlag = showFlag;
            startStickEdgeAnim();
        } else {
            stopStickEdgeAnim();
            switchIcon(false);
        }
    }

    /**
     * Static and holding the view only through a WeakReference, so a queued delayed message
     * doesn't keep the view reachable; if it was collected the message is ignored. Built without a
     * looper argument, it runs on the looper of the thread that creates the view.
     */
    static class MyHandler extends Handler {

        private WeakReference<FloatingView> viewRef;

        public MyHandler(FloatingView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatingView floatingView = viewRef.get();
            if (floatingView != null) {
                switch (msg.what) {
                    case HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM:
                        floatingView.handlerStartStickEdgeAnim();
                        break;
                }
            }
        }
    }
}
