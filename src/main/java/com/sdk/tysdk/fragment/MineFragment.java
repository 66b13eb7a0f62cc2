/*
 * Shows the signed-in user's account page inside the SDK's floating panel: name, avatar, member
 * level, coin, coupon and points figures, plus a grid of action items. Data comes from static
 * session state on TYAppService. onCreateView builds the views and paints them from cached data
 * through setuserinfo. getUserInfo then refetches the profile and, on success, calls
 * getAllMoneyInfo and repaints. Grid taps, buttons and info panels either open another fragment
 * through onJump, post an EventBus event, or show a web dialog. The fragment refetches whenever it
 * becomes visible again and reloads the account figures on PropertyChangeEvent.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.tysdk.adapter.MineItemAdapter;
import com.sdk.tysdk.bean.NewInitSdkBean;
import com.sdk.tysdk.bean.NewMainItemBean;
import com.sdk.tysdk.bean.NewZJInfo;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.TYUserInfo;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.event.AutoLoginEvent;
import com.sdk.tysdk.event.PropertyChangeEvent;
import com.sdk.tysdk.event.SwitchUserEvent;
import com.sdk.tysdk.event.UpdateMineEvent;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.MineFragActionListener;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.ui.view.ImageViewPlus;
import com.sdk.tysdk.ui.view.MyGridView;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.Dialogs;
import com.sdk.tysdk.utils.HttpUtils;
import com.sdk.tysdk.utils.Ry;
import com.tygrm.sdk.TYRUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineFragment extends NewBaseF {


    private static final String ALLSTAR = "******************";
    private static final String MIDDLESTAR = "1****************1";

    public static final String TAG = "MineFragment";

    private final String realNameUrl = "http://sdk.portal.example/setting/realnamehtml.html";
    private final String bindPhoneUrl = "http://sdk.portal.example/setting/bindmobilehtml.html";
    private final String setPayPwdUrl = "http://sdk.portal.example/setting/changepaypasshtml.html";
    private final String changePwdUrl = "http://sdk.portal.example/setting/changeuserpasshtml.html";
    private static final String CONSUMELOG = "消费记录";
    /**
     * Starts as null and is filled only by setConsumeLogUrl when an indexconfig entry's title
     * equals CONSUMELOG.
     */
    private String consumeLogUrl;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Picks the landscape or portrait layout once, at creation. Both layouts must contain
        // every view id that initView looks up, or the casts and setters there fail.
        View view = null;
        if (AppUtils.isLand(getContext()))
            view = inflater.inflate(Ry.layout.tysdkn_fragment_mine, null, false);
        else
            view = inflater.inflate(Ry.layout.tysdkn_fragment_mine_vertical, null, false);
        initView(view);
        // The stored time for the key "newDiscountTradTime" is passed on as a flag: any positive
        // value counts as true, and zero or negative as false.
        long newDiscountTradTime = TYRUtils.getIsBlockNewMsgTime(getActivity().getApplicationContext(), "newDiscountTradTime");
        if (newDiscountTradTime > 0) {
            setMsgRedDis(true);
        } else {
            setMsgRedDis(false);
        }
        return view;
    }

    TextView tysdkn_tv_real_name_hint;
    TextView tysdkn_sdk_version_tv;
    TextView tysdkn_tv_bind_phone_hint;
    TextView tysdkn_tv_mine_nick_name;
    TextView tysdkn_tv_mine_user_name;
    ImageViewPlus tysdkn_user_img;
    ImageView tysdkn_img_new_vip;
    TextView tysdkn_tv_mine_my_yu_bi, tysdkn_tv_mine_my_balance;

    Button btnPayTyId;

    MyGridView mineGridviewId;
    MineItemAdapter mineItemAdapter;
    WebViewFragment webViewFragment;

    private MineFragActionListener actionListener;
    RelativeLayout tysdkn_rl_self_motion_login;
    CheckBox tysdkn_cb_self_auto_login;
    RelativeLayout tysdkn_layout_member_lable;
    private TextView tysdkn_tv_my_integral;
    ImageView tysdkn_tysdkn_float_item_red_iv;

    LinearLayout tysdkn_discount_layout;

    /**
     * Binds every view field and paints the cached user data first, so the page is filled before
     * the network answer arrives. It then wires the click handlers. All lookups assume the
     * inflated layout has each id.
     */
    private void initView(View rootView) {
        tysdkn_sdk_version_tv= (TextView) rootView.findViewById(Ry.id.tysdkn_sdk_version_tv);
        tysdkn_tv_bind_phone_hint = rootView.findViewById(Ry.id.tysdkn_tv_bind_phone_hint);
        tysdkn_tv_real_name_hint = rootView.findViewById(Ry.id.tysdkn_tv_real_name_hint);
        tysdkn_tv_mine_user_name = rootView.findViewById(Ry.id.tysdkn_tv_mine_user_name);
        tysdkn_tv_mine_nick_name = rootView.findViewById(Ry.id.tysdkn_tv_mine_nick_name);
        tysdkn_user_img = rootView.findViewById(Ry.id.tysdkn_user_img);
        tysdkn_tv_mine_my_yu_bi = (TextView) rootView.findViewById(Ry.id.tysdkn_tv_mine_my_yubi);
        tysdkn_layout_member_lable = (RelativeLayout) rootView.findViewById(Ry.id.tysdkn_layout_member_lable);
        tysdkn_discount_layout = (LinearLayout) rootView.findViewById(Ry.id.tysdkn_discount_layout_id);
        tysdkn_tv_mine_my_balance = rootView.findViewById(Ry.id.tysdkn_tv_mine_my_balance);
        tysdkn_tv_my_integral = rootView.findViewById(Ry.id.tysdkn_tv_my_integral);
        tysdkn_rl_self_motion_login = (RelativeLayout) rootView.findViewById(Ry.id.tysdkn_rl_self_motion_login);
        tysdkn_cb_self_auto_login = (CheckBox) rootView.findViewById(Ry.id.tysdkn_cb_self_auto_login);
        tysdkn_img_new_vip=rootView.findViewById(Ry.id.tysdkn_img_new_vip);
        tysdkn_yubi_info_layout_id= (LinearLayout) rootView.findViewById(Ry.id.tysdkn_yubi_info_layout_id);
        tysdkn_integral_info_layout_id= (LinearLayout) rootView.findViewById(Ry.id.tysdkn_integral_info_layout_id);
        tysdkn_tysdkn_float_item_red_iv= (ImageView) rootView.findViewById(Ry.id.tysdkn_tysdkn_float_item_red_iv);
        String versionTl="版本号 v5.0.1";
        tysdkn_sdk_version_tv.setText(versionTl);
        // The auto-login checkbox starts from the saved preference. Toggling it only posts an
        // AutoLoginEvent. Saving the new value is left to whoever subscribes to that event.
        boolean islogin = PreferencesUtils.getisShowQuikLogin(getActivity());
        tysdkn_cb_self_auto_login.setChecked(islogin);
        tysdkn_cb_self_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new AutoLoginEvent(isChecked));
            }
        });
        Log.d(TAG, "initView");
        // setuserinfo shows whatever TYAppService already holds. getUserInfo then replaces it
        // asynchronously, and its success callback repaints.
        setuserinfo();
        getUserInfo();
        btnPayTyId = rootView.findViewById(Ry.id.tysdkn_btn_pay_ty_id);
        mineGridviewId = (MyGridView) rootView.findViewById(Ry.id.tysdkn_rl_mine_gridview_id);
        mineItemAdapter = new MineItemAdapter(getContext());
        mineGridviewId.setAdapter(mineItemAdapter);
        mineGridviewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position ---" + position);
                // The grid position is used directly as an index into
                // TYAppService.sNewInitSdkBean.new_main_item, so the adapter's item order has to
                // match that list.
                setListener(position);
            }
        });
        btnPayTyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJump(PayTyFragment.newInstance(onFragJumpListener), "充值宇币", "");
            }
        });
        // The init bean is captured once, when the view is built. The two info-panel clicks below
        // read the tips URLs from this snapshot, not from any bean that replaces it later.
        final NewInitSdkBean newInitSdkBean = TYAppService.sNewInitSdkBean;
        tysdkn_yubi_info_layout_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isYub and isBindPhone are static flags set just before the web dialog opens.
                // They tell the shared web view which page it is showing: the coin tips here and
                // the points tips below.
                TYAppService.isYub=true;
                TYAppService.isBindPhone=false;
                Dialogs.showWebview(getActivity(), "", newInitSdkBean.tips_currency, TYAppService.token);
            }
        });
        tysdkn_integral_info_layout_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TYAppService.isYub=false;
                TYAppService.isBindPhone=false;
                Dialogs.showWebview(getActivity(), "", newInitSdkBean.tips_integral, TYAppService.token);
            }
        });
        tysdkn_discount_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJump(CurrentGameFragment.newInstance(onFragJumpListener, RechargeDiscountFra.TAG), RechargeDiscountFra.TAG, "");
            }
        });
        AppUtils.isLand(getContext());
    }

    /**
     * Arguments stay empty. Both listeners travel through the non-default constructor instead,
     * which is why the ValidFragment lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public static MineFragment newInstance(MineFragActionListener mineFragActionListener, OnFragJumpListener jumpListener) {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment(mineFragActionListener, jumpListener);
        fragment.setArguments(args);
        return fragment;
    }


    public MineFragment(MineFragActionListener actionListener, OnFragJumpListener listener) {
        super(listener);
        this.actionListener = actionListener;
    }

    /**
     * Sends a grid tap to its target. Items with no action (null or empty) are web links. Items
     * with an action open a native screen or post an event. An action string matching none of the
     * four known values does nothing.
     */
    private void setListener(int position) {
        NewInitSdkBean newInitSdkBean = TYAppService.sNewInitSdkBean;
        NewMainItemBean info = newInitSdkBean.new_main_item.get(position);
        if (info.getAction() == null || info.getAction().equals("")) {
            //网页链接
            if ("绑定手机".equals(info.getTitle())) {
                if(TYAppService.tyuserinfo != null && !TextUtils.isEmpty(TYAppService.tyuserinfo.getPhone())){
                    TYAppService.isBindPhone=true;
                    Dialogs.showWebview(getActivity(), "", newInitSdkBean.tips_phone_unbind, TYAppService.token);
                    return;
                }
            }
            // Flagged so the next UpdateMineEvent sees that a web page was opened from here.
            isRefresh = true;
            onJump(WebViewFragment.newInstance(info.getUrl(), info.getTitle(), onFragJumpListener), WebViewFragment.TAG, "");
        } else {
            //文字, 跳转布局
            if ("message".equals(info.getAction())) {
                //消息盒子
                onJump(NewsFragment.newInstance(onFragJumpListener), "我的消息", "");
            } else if ("subAccount".equals(info.getAction())) {
                // Only the tag is passed, with a null fragment. The jump listener has to build the
                // sub-account screen from AddIDFragment.TAG.
                onJump(null, AddIDFragment.TAG, "");
            } else if ("password".equals(info.getAction())) {
                //密码管理
                onJump(PasswordManageFragment.newInstance(onFragJumpListener), "密码管理", "");
            } else if ("switch".equals(info.getAction())) {
                //切换账号
                EventBus.getDefault().post(new SwitchUserEvent());

            }
        }
    }


    /**
     * Rejects an empty nickname locally. Otherwise it submits the nickname with an empty avatar
     * argument. On success the cached user is updated, so the next setuserinfo shows the new name
     * without a refetch. The failure callback casts its payload to OnetError.
     */
    private void setNickName(final String nickNamee) {
        if (TextUtils.isEmpty(nickNamee)) {
            AppUtils.show(getActivity(), "昵称不能为空");
            return;
        }
        NetHandler.nickNameAvatar("", nickNamee, new NetCallBack() {
            @Override
            public <T> void onInitFail(T data) {
                OnetError s = (OnetError) data;
                AppUtils.show(getActivity(), "修改失败" + s.getMsg());
            }

            @Override
            public <T> void onInitSuccess(T data) {
                AppUtils.show(getActivity(), "修改成功");
                TYAppService.tyuserinfo.setNickname(nickNamee);
            }
        });
    }

    /**
     * Repaints all account views from the static TYAppService fields. The coin, coupon and points
     * texts update even with no cached user. The name, avatar, member level and red dot need one,
     * and stop at the early return. setConsumeLogUrl runs first and reads
     * sNewInitSdkBean.indexconfig, so the init bean must already be set.
     */
    private void setuserinfo() {
        TYUserInfo userinfo = TYAppService.tyuserinfo;
        setConsumeLogUrl();
        if (userinfo != null) {
            tysdkn_tv_mine_user_name.setText(userinfo.getUsername());
            String displayName = userinfo.getNickname();
            // Nicknames longer than five characters are cut for display, for example "abcdefgh"
            // becomes "abcde...". A name of exactly five characters is shown unchanged. The cached
            // nickname itself is never shortened.
            if (displayName != null && displayName.length() > 5) {
                displayName = displayName.substring(0, 5) + "...";
            }
            tysdkn_tv_mine_nick_name.setText(displayName);
            String nickname = userinfo.getNickname();
            String avat = userinfo.getAvatar();
            if (!TextUtils.isEmpty(avat)) {
                // With no avatar URL, the default user-center drawable is shown instead of leaving
                // the previous image.
                HttpUtils.onNetAcition(tysdkn_user_img, avat, 2);
            } else {
                tysdkn_user_img.setImageResource(Ry.drawable.tysdkn_center_usercenter_fg);
            }
        }
        if (TYAppService.usertyb != null)
            tysdkn_tv_mine_my_yu_bi.setText(TYAppService.usertyb.toString());
        if (TYAppService.coupon_num != null) {
            tysdkn_tv_mine_my_balance.setText(TYAppService.coupon_num);
        }
        if (null != TYAppService.integral) {
            tysdkn_tv_my_integral.setText(TYAppService.integral);
        }
        if (userinfo == null) {
            return;
        }
        String phone = userinfo.getPhone();
        Log.d(TAG, "phone" + phone);
        // Any positive member level shows the VIP icon. showMemberLevel then picks a label
        // background only for levels 1 to 6.
        if (userinfo.getMemberlevel() > 0) {
            tysdkn_img_new_vip.setVisibility(View.VISIBLE);
        } else {
            tysdkn_img_new_vip.setVisibility(View.GONE);
        }
        showMemberLevel(userinfo);
        // The coupon red dot shows only when the flag is exactly 1. Every other value hides it.
        if (userinfo.getCouponRedDot() == 1) {
            tysdkn_tysdkn_float_item_red_iv.setVisibility(View.VISIBLE);
        } else {
            tysdkn_tysdkn_float_item_red_iv.setVisibility(View.GONE);
        }
    }

    /**
     * Packs title and url into a JSON string and hands it to onJump with a null fragment and the
     * web view tag. The receiving listener has to parse that string to open the page.
     */
    private void startWebView(String title, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("url", url);
            onJump(null, WebViewFragment.TAG, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to true when a profile fetch finishes (success or failure) or a web item is opened.
     * Cleared by the UpdateMineEvent handler.
     */
    private boolean isRefresh;

    /**
     * This always uses the current token and login bean from TYAppService (no bean once the
     * session has ended; the server then answers with its error).
     */
    public void getUserInfo() {
        String loginbean = TYAppService.tyuserinfo == null ? null : TYAppService.tyuserinfo.loginbean;
        NetHandler.getMineUserinfo(getActivity(), TYAppService.token, loginbean, new NewNetCallBack<TYUserInfo>() {
            @Override
            public void onFail(OnetError error) {
                AppUtils.show(getActivity(), error.getMsg());
                isRefresh = true;
            }

            @Override
            public void onSuccess(TYUserInfo response) {
                // The new user replaces the cached one before setuserinfo runs, because
                // setuserinfo reads TYAppService.tyuserinfo and not this callback's argument. The
                // adapter is notified last so the grid redraws against the updated user.
                TYAppService.tyuserinfo = response;
                Log.d(TAG, "getMineUserinfo----" + response.getPhone() + "---" + System.currentTimeMillis());
                getAllMoneyInfo();
                setuserinfo();
                isRefresh = true;
                mineItemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Failures are ignored, leaving the figures already on screen. On success the NewZJInfo
     * payload is not read here, and the repaint uses the static TYAppService fields. A profile
     * refresh therefore triggers two setuserinfo calls: one right away and one when this request
     * returns.
     */
    final void getAllMoneyInfo() {
        NetHandler.getpayaccount(new NewNetCallBack<NewZJInfo>() {
            @Override
            public void onFail(OnetError error) {

            }

            @Override
            public void onSuccess(NewZJInfo response) {
                Log.d(TAG, "getpayaccount");
                setuserinfo();

            }
        });
    }

    /**
     * Uses EventBus's default posting thread mode, so the request starts on whichever thread
     * posted the PropertyChangeEvent.
     */
    @Subscribe
    public void onEvent(PropertyChangeEvent event) {
        getAllMoneyInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateMineEvent event) {
        Log.d(TAG, "onEvent");
        if (isRefresh) {
            Log.d(TAG, "isRefresh=" + isRefresh);
            isRefresh = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.w(TAG, "hidden : " + hidden);
        // Each time the fragment is shown again, the profile and account figures are refetched so
        // changes made on other screens appear.
        if (!hidden) {
            getUserInfo();
        }
    }

    @Override
    void onScreenOrientationChange(boolean islandscape) {
        Log.d(TAG, "isLand----");
    }

    /**
     * Loads a new avatar from a URL when one is given, and falls back to the default drawable for
     * a null or empty URL.
     */
    public void setAvart(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (tysdkn_user_img != null) {
                HttpUtils.onNetAcition(tysdkn_user_img, url, 2);
            }
        } else {
            tysdkn_user_img.setImageResource(Ry.drawable.tysdkn_center_usercenter_fg);
        }
    }

    /**
     * Member levels 1 through 6 each pick their own label drawable. Any other value, including 0,
     * leaves the label's current background unchanged.
     */
    void showMemberLevel(TYUserInfo tyUserInfo) {
        switch (tyUserInfo.getMemberlevel()) {
            case 1:
                setBackground(Ry.drawable.memberlevel1);
                break;
            case 2:
                setBackground(Ry.drawable.memberlevel2);
                break;
            case 3:
                setBackground(Ry.drawable.memberlevel3);
                break;
            case 4:
                setBackground(Ry.drawable.memberlevel4);
                break;
            case 5:
                setBackground(Ry.drawable.memberlevel5);
                break;
            case 6:
                setBackground(Ry.drawable.memberlevel6);
                break;
        }
    }

    @SuppressLint("NewApi")
    void setBackground(int rid) {
        // Both branches make the same call, so the label background is set the same way on every
        // API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            tysdkn_layout_member_lable.setBackgroundResource(rid);
        } else {
            tysdkn_layout_member_lable.setBackgroundResource(rid);
        }
    }

    /**
     * Scans all indexconfig entries for the consume-log title. When several match, the last one's
     * URL wins. With no match or a null list, consumeLogUrl keeps its earlier value.
     */
    void setConsumeLogUrl() {
        List<NewInitSdkBean.IndexconfigBean> indexconfig = TYAppService.sNewInitSdkBean.indexconfig;
        if (indexconfig != null) {
            if (indexconfig.size() > 0) {
                for (int i = 0; i < indexconfig.size(); i++) {
                    NewInitSdkBean.IndexconfigBean tyfloatmentbean = indexconfig.get(i);
                    String title = tyfloatmentbean.title;
                    if (CONSUMELOG.equals(title))
                        consumeLogUrl = tyfloatmentbean.httpurl;
                }
            }
        }
    }

    /**
     * Assigned in initView along with the other views. The clicks on these two panels open the
     * coin and points tips pages.
     */
    LinearLayout tysdkn_yubi_info_layout_id;
    LinearLayout tysdkn_integral_info_layout_id;
    public void setMsgRedDis(boolean isShow) {

    }


}
