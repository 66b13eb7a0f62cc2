/*
 * Lets the user drag a floating button with the finger and, on release, slides it to the left or
 * right edge. Each touch goes first to a GestureDetector whose listener does three things: it
 * records the press point on down, moves the view during a scroll, and picks a side on a tap. When
 * the detector leaves an up or cancel that ends a drag unconsumed, onTouch animates the snap.
 * Screen size, orientation and status-bar height are read once in the constructor. The press
 * offset mFirstX/mFirstY is shared by the gesture callbacks, onTouch and the animation until
 * release clears it.
 */
package com.daldara.game.sdk.widget.floating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.sdk.util.Utils;

public class FloatingOnTouchListener implements View.OnTouchListener{
	
	private FloatingView mFloatingView;				/**悬浮自定义View*/
	private Activity mActivity;						/**上下文*/
	private GestureDetector mFloatingGestureDetector;	/**悬浮触屏控件的事件监听器*/
	private int mScreenWidth; 						/**屏幕宽度*/
	private int mScreenHeight; 						/**屏幕高度*/
	private int mScreenOrientation;					/**屏幕方向*/
	/**
	 * Holds the finger's raw x during a gesture. onTouch turns it into the view's left edge by
	 * subtracting mFirstX before release.
	 */
	private float mLastX;							/**控件当前x坐标*/
	private float mLastY;							/**控件当前y坐标*/
	/**
	 * This is the touch offset inside the view. Subtracting it from a raw point gives the view's
	 * top-left corner.
	 */
	private float mFirstX;							/**按下时，x坐标*/
	private float mFirstY;							/**按下时，y坐标*/
	private boolean isScrollIng;					/**标记是否在拖动*/
	private int mStatusBarHeight;					/**状态栏高度*/
	
	/**
	 * 
	 * @param activity
	 * @param floatingView
	 */
	public FloatingOnTouchListener(Activity activity,FloatingView floatingView) {
		mFloatingView = floatingView;
		mActivity = activity;
		
		mScreenWidth = UtilDPI.getScreenWidth(mActivity);
		mScreenHeight = UtilDPI.getScreenHeight(mActivity);
		mScreenOrientation = Utils.getInstance().getScreenOrientation(mActivity);
		
		
		// The fullscreen flag is tested once, so a later change to the window does not update
		// mStatusBarHeight.
		boolean isFullScreen = (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (isFullScreen) {
			//全屏时没有状态栏
			mStatusBarHeight = 0;
		} else { 
			//非全屏，获取状态栏高度
			mStatusBarHeight = getStatusBarHeight(mActivity);
		}
		
		mFloatingGestureDetector = new GestureDetector(activity, new FloatingGestureDetector());
	}
	
	private int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		Resources res = context.getResources();
		// The platform dimension is looked up by name. If no id is found (0), the height stays 0.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = res.getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
	
	/**
	 * 松手释放按钮
	 */
	private void release(float startX, final float endX, final float statusBarRawY, final int flag) {
		// ValueAnimator exists only from API 11, so older devices jump straight to the final
		// position.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, endX);
		    valueAnimator.setDuration(400);
		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						float x = (Float) animation.getAnimatedValue();
						// Only x moves during the animation; y stays at the release height. Frames
						// pass -1 and false, and only the end call passes the real side and true.
						mFloatingView.updateViewPosition((int)x, (int)(statusBarRawY - mFirstY), -1, false);
					}
				}
			});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}
				@Override
				public void onAnimationRepeat(Animator animation) {

				}
				@Override
				public void onAnimationEnd(Animator animation) {
					mFloatingView.updateViewPosition((int)endX, (int)(statusBarRawY - mFirstY), flag, true);
					// The offset is cleared only after its last use in the line above.
					mFirstY = mFirstX = 0;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			valueAnimator.start();
		} else { /** 11 之前的版本不要动画 */
			mFloatingView.updateViewPosition((int)endX, (int)(statusBarRawY - mFirstY), flag, true);
			mFirstY = mFirstX = 0;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/**
		 * 先交给手势检测器处理；未被消费时，若正在拖动且手指抬起或取消，
		 * 则将悬浮按钮贴到屏幕左边或右边。
		 */
		boolean gesture = true;
		// onFling always returns false, so the UP that ends a drag is not consumed and reaches
		// this branch.
		if (!mFloatingGestureDetector.onTouchEvent(event)) {
			if(isScrollIng && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)){
				int direction = FloatingView.SHOW_LEFT;
				float target = 0;
				if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
					// The view's left edge is mLastX - mFirstX, and x animates from there. For
					// example, with a width of 1080 and a left edge of 600 (over 540), the view goes
					// to 1080. Otherwise it goes to 0.
					if (mLastX - mFirstX > mScreenWidth / 2) {
						// 目标在屏幕右边
						direction = FloatingView.SHOW_RIGHT;
						target = mScreenWidth;
						mLastX -= mFirstX;
					} else {
						mLastX -= mFirstX;
					}
				} else {
					if(mLastX - mFirstX > mScreenHeight/2){
						// 目标在屏幕右边
						direction = FloatingView.SHOW_RIGHT;
						target = mScreenHeight;
						mLastX -= mFirstX;
					} else {
						mLastX -= mFirstX;
					}
				}
				//松手释放
				release(mLastX,target,mLastY,direction);
			}
			// Returning false for unconsumed events lets the view's own handling see them as well.
			gesture = false;
		}
		return gesture;
	}
	
	/**
	 * 悬浮按钮的手势处理
	 *
	 */
	class FloatingGestureDetector implements GestureDetector.OnGestureListener{

		//按下屏幕时调用
		@Override
		public boolean onDown(MotionEvent event) {
			// Each touch starts as no drag, so only a drag of this touch snaps on release.
			isScrollIng = false;
			mLastX = event.getRawX();
			mLastY = event.getRawY() - mStatusBarHeight;
			mFirstX = event.getX();
			mFirstY = event.getY();
			return true;
		}

		//快速滑动时调用
		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX,float velocityY) {
			return false;
		}

		//用户长时间按住，都没有抬起手指时调用
		@Override
		public void onLongPress(MotionEvent event) {
		}

		//用户拖动时调用
		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,float distanceY) {

			isScrollIng = true;

			int direction = FloatingView.SHOW_LEFT;
			mLastX = moveEvent.getRawX();
			mLastY = moveEvent.getRawY() - mStatusBarHeight;
			float target = 0;
			if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				// Here target serves only to choose a side. For example, raw x 700 with mFirstX 40
				// gives a left edge of 660; on a 1080-wide portrait screen 660 > 540, so the side
				// is SHOW_RIGHT.
				target = mLastX - mFirstX;
				if (target > mScreenWidth / 2) {
					direction = FloatingView.SHOW_RIGHT;
				}
			} else {
				target = mLastX - mFirstX;
				if(target > mScreenHeight/2){
					direction = FloatingView.SHOW_RIGHT;
				}
			}
			// The view follows the finger with its touch offset kept. false marks this as an
			// intermediate position, not a final snap.
			mFloatingView.updateViewPosition((int)(mLastX - mFirstX), (int)(mLastY - mFirstY), direction, false);
			return true;
		}
		
		//手指按下屏幕一段时间后调用
		@Override
		public void onShowPress(MotionEvent event) {
		
		}

		//当用户点击按钮时调用
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// A tap chooses its side from the finger's raw x, not the view's left edge. On a 1080
			// width, x = 540 fails 540 > 540, so the side is SHOW_RIGHT.
			int x = (int) event.getRawX();
			if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if (mScreenWidth / 2 > x) {
					mFloatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
				} else{
					mFloatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
				}
			} else {
				if (mScreenHeight / 2 > x) {
					mFloatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
				} else{
					mFloatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
				}
			}
			return true;
		}
	}
}
