/*
 * Hosts a three-page ViewPager with a tab label for each page and a sliding underline image.
 * onCreateView runs initView before initData: initView finds the views, wires the tab and back
 * clicks and measures the screen, and initData needs those views to build the adapter and page
 * listener. Selecting a page recolors the tab labels, and scrolling moves the underline by
 * changing its left margin with formulas that depend on the page, the last selected index and the
 * orientation read at creation. The "action" argument picks the page shown first.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.utils.DimensionUtil;
import com.sdk.tysdk.utils.Ry;
import com.tygrm.sdk.TYRUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CurrentGameFragment extends NewBaseF {
    public static final String TAG = CurrentGameFragment.class.getSimpleName();

    private ImageView tysdkn_welfare_tab_line_iv; //TabLine

    /**
     * Starts at 0, matching the pager's first page; onPageSelected updates it, and onPageScrolled
     * uses it to tell which way the user is swiping.
     */
    private int currentIndex;               //当前的tab 索引
    private int screenWidth; //屏幕宽度

    private List<Fragment> fragmentList;

    private TextView tysdkn_welfare_gift_tv;
    private TextView tysdkn_welfare_action_tv;
    private TextView tysdkn_welfare_coupon_tv;

    private ViewPager viewPager;
    /**
     * Read once in initData; onScreenOrientationChange does nothing, so the underline formulas
     * keep the orientation seen when the view was created.
     */
    private boolean isLand;
    /**
     * Copied from the arguments. Besides choosing the start page, it allows one underline
     * placement for the recharge page, after which it is set to an empty string.
     */
    private String action;

    public CurrentGameFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {

    }

    private void initData() {
        // newInstance must be given a non-null action, because it is later compared with equals
        // both here and in onPageScrolled.
        action = getArguments().getString("action");
        isLand = TYRUtils.isLand(getActivity());
        // The insertion order fixes the page indexes: 0 gift, 1 action, 2 recharge discount. These
        // match the switch cases and the tab clicks.
        fragmentList = new ArrayList<>();
        fragmentList.add(GiftFragment.newInstance(onFragJumpListener));
        fragmentList.add(ActionFragment.newInstance(onFragJumpListener));
        fragmentList.add(RechargeDiscountFra.newInstance(onFragJumpListener));
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

                // All labels go back to black first, then the selected one turns blue. The size is
                // 13 in both cases, so only the color marks the selection.
                resetTextView();

                switch (i) {
                    case 0:
                        tysdkn_welfare_gift_tv.setTextColor(Color.parseColor("#30B8FF"));
                        tysdkn_welfare_gift_tv.setTextSize(13);
                        break;
                    case 1:
                        tysdkn_welfare_action_tv.setTextColor(Color.parseColor("#30B8FF"));
                        tysdkn_welfare_action_tv.setTextSize(13);
                        break;
                    case 2:
                        tysdkn_welfare_coupon_tv.setTextColor(Color.parseColor("#30B8FF"));
                        tysdkn_welfare_coupon_tv.setTextSize(13);
                        break;
                }
                currentIndex = i;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the left page of the current scroll and v the offset toward the next page,
                // from 0 to 1; each branch pairs currentIndex with i to tell the direction.
                // Portrait example with screenWidth 1080: going from 0 to 1 at v 0.5 gives 360 *
                // 0.5 + 1080 / 7 = 180 + 154 = 334. At v 1 it reaches 514, the same margin the 1
                // to 0 branch gives at v 1.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tysdkn_welfare_tab_line_iv.getLayoutParams();
                if (currentIndex == 0 && i == 0) { // 0 -> 1
                    if (isLand) {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 21 * v + screenWidth / 21);
                    } else {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 3 * v + screenWidth / 7);
                    }
                } else if (currentIndex == 1 && i == 0) { // 1 - > 0
                    if (isLand) {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 6 * (-(1 - v)) + (screenWidth / 6));
                    } else {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 3 * (-(1 - v)) + (int) (screenWidth / 2.1));
                    }
                } else if (currentIndex == 1 && i == 1) { // 1 -> 2
                    if (isLand) {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 6 * v + screenWidth / 6);
                    } else {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 3 * v + (int) (screenWidth / 2.1));
                    }
                } else if (currentIndex == 2 && i == 1) { // 2 - > 1
                    if (isLand) {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 7.1 * v + (int) (screenWidth / 7.1));
                    } else {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 3 * v + (int) (screenWidth / 2.1));
                    }
                } else if (action.equals(RechargeDiscountFra.TAG)) {
                    action = "";
                    if (isLand) {
                        layoutParams.leftMargin = (int) (screenWidth / 3.56);
                    } else {
                        layoutParams.leftMargin = (int) (screenWidth * 1.0 / 3 * (-(1 - v)) + screenWidth * 1.15);
                    }
                }
                tysdkn_welfare_tab_line_iv.setLayoutParams(layoutParams);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Any other action value leaves the pager on page 0.
        if (action.equals(RechargeDiscountFra.TAG)) {
            viewPager.setCurrentItem(2);
        }else if(action.equals(ActionFragment.TAG)){
            viewPager.setCurrentItem(1);
        }
    }

    // 初始化 tabLine的宽度
    private void initTabLineWidth() {
        // The width is stored in screenWidth for onPageScrolled. Only the underline's width, 16 dp
        // converted to pixels, is set here, not its starting margin.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tysdkn_welfare_tab_line_iv.getLayoutParams();
        params.width = DimensionUtil.dip2px(getActivity(), 16);
        tysdkn_welfare_tab_line_iv.setLayoutParams(params);
    }

    private void initView(View view) {
        viewPager = view.findViewById(Ry.id.tysdkn_welfare_center_vp);
        RelativeLayout backLayout = view.findViewById(Ry.id.tysdkn_welfare_back_rl);
        tysdkn_welfare_tab_line_iv = view.findViewById(Ry.id.tysdkn_welfare_tab_line_iv);


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        tysdkn_welfare_gift_tv = view.findViewById(Ry.id.tysdkn_welfare_gift_tv);
        tysdkn_welfare_gift_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        tysdkn_welfare_action_tv = view.findViewById(Ry.id.tysdkn_welfare_action_tv);
        tysdkn_welfare_action_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        tysdkn_welfare_coupon_tv = view.findViewById(Ry.id.tysdkn_welfare_coupon_tv);
        tysdkn_welfare_coupon_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        // Called last in initView, so screenWidth is set before initData installs the scroll
        // listener.
        initTabLineWidth();

    }

    public static CurrentGameFragment newInstance(OnFragJumpListener onFragJumpListener , String action) {
        Bundle args = new Bundle();
        args.putString("action", action);
        CurrentGameFragment fragment = new CurrentGameFragment(onFragJumpListener);
        fragment.setArguments(args);
        return fragment;
    }


    //tab 重置为原来的黑色字体
    private void resetTextView() {
        tysdkn_welfare_gift_tv.setTextColor(Color.BLACK);
        tysdkn_welfare_action_tv.setTextColor(Color.BLACK);
        tysdkn_welfare_coupon_tv.setTextColor(Color.BLACK);

        tysdkn_welfare_gift_tv.setTextSize(13);
        tysdkn_welfare_action_tv.setTextSize(13);
        tysdkn_welfare_coupon_tv.setTextSize(13);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come before initData, because initData uses the viewPager, the tab labels
        // and the screenWidth that initView sets.
        View view = inflater.inflate(Ry.layout.tysdkn_welfare_center_fragment, null, false);
        initView(view);
        initData();
        return view;
    }
}
