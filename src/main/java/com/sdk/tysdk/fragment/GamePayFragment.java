/*
 * Shows the recharge screen for one game order and sends the order to the chosen payment route.
 * onCreateView reads the TYPayParam argument and initView asks NetHandler.getRate for the pay-way
 * list, coupons and bonus-point rate. setData then recomputes the shared price string whenever the
 * pay way, the coupon or the checkbox changes. Coupon choices arrive as EventBus events. toPay
 * reads price, payType, payWay and coupon_id and branches to the Alipay, WeChat/gateway or coin
 * flow, and each flow reports its outcome through AppUtils.onPayReqSuc or onPayReqFail. price is
 * only valid after setData has run, so every pay path depends on the rate request having
 * succeeded.
 */
package com.sdk.tysdk.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.sdk.tysdk.adapter.PayListAdapter;
import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.MyCouponListBean;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.SpaySmallBean;
import com.sdk.tysdk.bean.TYGameRateData;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.bean.WFTData;
import com.sdk.tysdk.bean.WXGFBean;
import com.sdk.tysdk.bean.ZYFPayBean;
import com.sdk.tysdk.event.FinishSDkEvent;
import com.sdk.tysdk.event.ForgetPassEvent;
import com.sdk.tysdk.event.MyCouponEvent;
import com.sdk.tysdk.event.NoSelectEvent;
import com.sdk.tysdk.event.WFTPayEvent;
import com.sdk.tysdk.event.YBNumberEvent;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.interfaces.PayPassCallBack;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.ui.WaterMarkText;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.Dialogs;
import com.sdk.tysdk.utils.LG;
import com.sdk.tysdk.utils.PayResult;
import com.sdk.tysdk.utils.Ry;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.tygrm.sdk.TYRUtils;
import com.tygrm.sdk.constan.TYRCode;
import com.tygrm.sdk.core.TRCore;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 支付界面
 */
@SuppressLint("ValidFragment")
public class GamePayFragment extends NewBaseF implements PayListAdapter.IPayType {
    /**
     * Also serves as the back-stack tag for onJump and as the source tag handed to
     * ChooseDiscountFragment.newInstance.
     */
    public static final String TAG = GamePayFragment.class.getSimpleName();

    /**
     * Copied from canAlipayH5() in the rate response; goAlipay reads it into a local before
     * creating the order.
     */
    private boolean alipayh5;
    /**
     * 支付宝支付
     */
    public static final String ALIPAY = "alipay";
    /**
     * Server pay-way keys are matched against the payway list from the rate response. initPay and
     * showItemPayMethod put this key, ALIPAY and ALIPAYH5 in the Alipay group (payType 1).
     */
    public static final String Z_PAY_ALI_PAY = "z_pay_ali_pay";

    /**
     * Belongs to the WeChat group (payType 2). goWxPay opens the percent-decoded URL from a
     * ZYFPayBean for it.
     */
    public static final String Z_PAY_WEI_XIN = "z_pay_wei_xin";
    /**
     * Grouped with the WeChat keys by initPay, switchPayMethod and showItemPayMethod.
     */
    public static final String FU_IOU_SMALL = "fu_iou_small";

    /**
     * With this key, goAlipay receives a URL string and opens it in the Alipay client when that
     * client is installed.
     */
    public static final String ALIPAYH5 = "alipayh5";
    /**
     * 微信支付
     */
    public static final String WEIXIN = "weixin";

    /**
     * Grouped with the WeChat keys. The route that goWxPay actually takes depends on the rate
     * flags, not on this key alone.
     */
    public static final String OFFWEIXIN = "officialweixin";

    /**
     * Grouped with the WeChat keys by the mapping methods.
     */
    public static final String NOWWEIXIN = "nowweixin";

    /**
     * 小程序支付
     */
    public static final String SPAY_SMALL = "spay_small";

    /**
     * Not listed in initPay or showItemPayMethod. A row with this key gets no icon or label, and
     * payType keeps its previous value.
     */
    public static final String PTB = "ptb";

    /**
     * 游戏币支付
     */
    public static final String GAMEPAY = "gamepay";

    /**
     * The listener is kept by the base class. onJump uses it, and it is passed on to the history
     * and coupon fragments.
     */
    public GamePayFragment(OnFragJumpListener onFragJumpLister) {
        super(onFragJumpLister);
    }


    /**
     * Restored from the "param" argument in onCreateView. initView and every pay call read money
     * and the other fields from it, so the argument has to be present.
     */
    TYPayParam mParam;
    /**
     * Used only in the nowPAY branch of goWxPay, which skips the plugin call while this is null.
     */
    private IpaynowPlugin mIpaynowplugin;

    //标记当前是否是网关支付
    private boolean nowPAY = false;
    /**
     * Pay button. The end of setData sets its text from price, and its click runs toPay.
     */
    private TextView mNo_land_topay;
    /**
     * Coin balance text. It is filled from TYAppService.usertyb at start, on YBNumberEvent, and
     * from the "remain" field after queryBalance.
     */
    private TextView mYb_count1;
    private TextView mPrice;
    private TextView mCurrentZK;
    /**
     * Payable amount, shown as HTML with a coloured font.
     */
    private TextView mNeedPay;

    private RelativeLayout tysdkn_layout_game_pay_zk;
    /**
     * Bottom bar; onScreenOrientationChange hides it in landscape.
     */
    private View mNo_land_view;

    /**
     * Visible while the rate request runs, while tysdkn_rl_pay_page stays hidden.
     */
    private ProgressBar tysdkn_pb;
    private RelativeLayout tysdkn_rl_pay_page;
    private TextView tysdkn_game_pay_jf;
    /**
     * Tapping it shows the points explanation text from the init bean, when there is one.
     */
    private ImageView tysdkn_game_pay_jf_dialog;
    /**
     * Coupon row that opens ChooseDiscountFragment. Handler messages 1, 2 and 419 switch whether
     * it is clickable, and setData's closing switch decides whether it is visible.
     */
    private RelativeLayout tysdkn_tv_game_pay_change_discount;
    private ImageView tysdkn_recharge_icon_discount;
    private TextView tysdkn_recharge_tv_discount;
    /**
     * Rotated by objectAnimator while queryBalance is in flight.
     */
    private ImageView tysdkn_game_pay_refresh_iv;


    /**
     * Points row. It is hidden when the rate data has zero bonus points.
     */
    private LinearLayout tysdkn_ll_game_pay_jf;
    /**
     * Tapping it shows the VIP text from the init bean, when there is one.
     */
    private ImageView tysdkn_game_pay_vip_dialog;

    /**
     * 充值默认选中支付方式 1：支付宝 2：微信 3：宇币
     */
    private int payType = 3;
    /**
     * Container that showPayMethodList clears and refills with one inflated row per pay way.
     */
    private LinearLayout tysdkn_rg_pay_list_layout;
    /**
     * The single "paying" dialog. showDialog replaces it, and dismissDialog and onDestroyView
     * close it.
     */
    private AlertDialog show;
    /**
     * Null until getRate succeeds. goAlipay, goWxPay and both coupon events dereference it, so
     * they rely on the rate response having arrived.
     */
    private TYGameRateData tyGameRateData;

    /**
     * Closes the paying dialog only when one exists and is still showing, so it can be called
     * repeatedly.
     */
    private void dismissDialog() {
        if (show != null && show.isShowing()) {
            show.dismiss();
        }
    }

    /**
     * Stores the param under the "param" key, which onCreateView reads back. The listener goes
     * through the constructor rather than the bundle.
     */
    public static GamePayFragment newInstance(TYPayParam mParam, OnFragJumpListener onFragJumpListener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", mParam);
        GamePayFragment fragment = new GamePayFragment(onFragJumpListener);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Coupon currently chosen in the picker. MyCouponEvent sets it and NoSelectEvent clears it,
     * and isCondition, toPay and the checkbox listener all read it.
     */
    private MyCouponListBean.DataBean dataBean;

    /**
     * Built in the rate success callback. Its IPayType callback is this fragment's payType method.
     */
    private PayListAdapter adapter;

    /**
     * Rotation animation for the refresh icon; handler message 1000 cancels it.
     */
    private ObjectAnimator objectAnimator;

    /**
     * While checked with a qualifying coupon, toPay sends the coupon id and setData subtracts
     * discountValue.
     */
    private CheckBox tysdkn_cb_choose_coupon;
    private TextView tysdkn_tv_cz_integral;
    private TextView tysdkn_tv_use_coupon;
    private TextView tysdkn_recharge_tv_cotent;

    /**
     * Set true by MyCouponEvent and false by NoSelectEvent. Together with checkFlag it decides in
     * setData whether the rate discount or the coupon applies.
     */
    private boolean flag;
    private TextView tysdkn_tv_cz_history;
    /**
     * True only after the checkbox was checked while isCondition held. It is cleared whenever the
     * box is unchecked.
     */
    private boolean checkFlag = false;
    /**
     * Number of coupons that doChargeAuto found usable for this order. It is counted up from zero
     * and drives handler messages 1 and 2.
     */
    private int max = 0;
    /**
     * Index of the highlighted pay-way row. showPayMethodList marks it and passes it to initPay.
     */
    private int position = 0;
    /**
     * Coupon amount. setData subtracts it from the order money only while checkFlag is true, and a
     * points coupon (type 4) sets it to 0.
     */
    private double discountValue = 0;
    private GridView tysdkn_pay_gridview;

    private WaterMarkText tysdkn_water_mark_tv1;
    private WaterMarkText tysdkn_water_mark_tv2;
    private WaterMarkText tysdkn_water_mark_tv3;
    private WaterMarkText tysdkn_water_mark_tv4;
    private WaterMarkText tysdkn_water_mark_tv5;
    private WaterMarkText tysdkn_water_mark_tv6;


    /**
     * Created with the looper of the thread that builds the fragment. Codes: 1 shows the
     * usable-coupon count and enables the row, 2 greys the row out, 1000 stops the refresh
     * animation, and 419 shows zero coupons.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent by doChargeAuto and NoSelectEvent after max is final, so the text reflects
                // the full count.
                case 1:
                    Log.e("TAG",max+"______1");
                    tysdkn_recharge_tv_cotent.setText(Html.fromHtml("有<font color='#F4340E'> " + max + " </font>张优惠券可用"));
                    tysdkn_recharge_icon_discount.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount);
                    tysdkn_tv_game_pay_change_discount.setClickable(true);
                    break;
                // Follows message 1 when max is 0. It leaves the text as message 1 wrote it but
                // swaps the icon and blocks taps.
                case 2:
                    Log.e("TAG",max+"______2");
                    tysdkn_recharge_icon_discount.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount_unuse);
                    tysdkn_tv_game_pay_change_discount.setClickable(false);
                    break;
                // queryBalance sends this after the balance call, delayed two seconds on success
                // so the spin is visible.
                case 1000:
                    objectAnimator.cancel();
                    break;
                // Sent when the coupon response is null or its data list is empty. Unlike 1 and 2,
                // it writes the zero count and disables the row in one step.
                case 419:
                    Log.e("TAG",max+"______419");
                    tysdkn_recharge_tv_cotent.setText(Html.fromHtml("有<font color='#F4340E'> " + 0 + " </font>张优惠券可用"));
                    tysdkn_recharge_icon_discount.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount_unuse);
                    tysdkn_tv_game_pay_change_discount.setClickable(false);
                    break;
            }
        }
    };
    /**
     * Taken from the rate response and passed unchanged with every order request (Alipay, WeChat,
     * gateway and coin).
     */
    private int platform_discount_type;
    /**
     * Coupon list from the rate response. It goes to ChooseDiscountFragment together with the
     * current dataBean.
     */
    private List<MyCouponListBean.DataBean> listDataBean;

    /**
     * Reads the argument, inflates the layout, wires the refresh row, and hands off to initView,
     * which starts the rate request that fills the page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParam = (TYPayParam) getArguments().getSerializable("param");
        if (mParam != null) {
            LG.e("tysdk_pay_param", mParam.toString());
        }
        View content = inflater.inflate(Ry.layout.tysdkn_game_recharge_content, null, false);
        tysdkn_game_pay_refresh_iv = (ImageView) content.findViewById(Ry.id.tysdkn_game_pay_refresh_iv);
        RelativeLayout tysdkn_tv_select_pay = (RelativeLayout) content.findViewById(Ry.id.tysdkn_tv_select_pay);

        // Passing a single value animates rotation from the current angle to 1080 degrees, three
        // turns per 2000 ms cycle.
        objectAnimator = ObjectAnimator.ofFloat(tysdkn_game_pay_refresh_iv, "rotation", 1080);
        objectAnimator.setDuration(2000);
        // One run plus 200 repeats keeps the icon spinning for up to about 402 seconds unless
        // message 1000 cancels it first.
        objectAnimator.setRepeatCount(200);
        tysdkn_tv_select_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The spin starts before the request; every queryBalance outcome posts message
                // 1000 to stop it.
                objectAnimator.start();
                queryBalance();
            }
        });

        initView(content);
        // A clickable root consumes touches, so taps on empty areas do not reach views behind the
        // fragment.
        content.setClickable(true);
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the paying dialog so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (show != null) {
            show.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the views and listeners, then shows the progress bar and hides the page while getRate
     * loads. On success the rate data fills the list and price. On failure only the progress bar
     * is hidden.
     */
    private void initView(View view) {

        tysdkn_pay_gridview = (GridView) view.findViewById(Ry.id.tysdkn_pay_gridview);
        tysdkn_cb_choose_coupon = (CheckBox) view.findViewById(Ry.id.tysdkn_cb_choose_coupon);
        tysdkn_tv_cz_integral = (TextView) view.findViewById(Ry.id.tysdkn_tv_cz_integral);
        tysdkn_tv_use_coupon = (TextView) view.findViewById(Ry.id.tysdkn_tv_use_coupon);
        tysdkn_recharge_icon_discount = (ImageView) view.findViewById(Ry.id.tysdkn_recharge_icon_discount);
        tysdkn_recharge_tv_cotent = (TextView) view.findViewById(Ry.id.tysdkn_recharge_tv_cotent);
        tysdkn_recharge_tv_discount = (TextView) view.findViewById(Ry.id.tysdkn_recharge_tv_discount);
        tysdkn_tv_cz_history = (TextView) view.findViewById(Ry.id.tysdkn_tv_cz_history);

        tysdkn_ll_game_pay_jf = (LinearLayout) view.findViewById(Ry.id.tysdkn_ll_game_pay_jf);
        tysdkn_rg_pay_list_layout = (LinearLayout) view.findViewById(Ry.id.tysdkn_rg_pay_list_layout);

        TextView gameNameTv = (TextView) view.findViewById(Ry.id.tysdkn_game_name_tv);
        // Sets the game name from TYRUtils for the current activity.
        gameNameTv.setText(TYRUtils.getGameName(getActivity()));
        tysdkn_tv_cz_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the recharge history page in a WebViewFragment on top of this fragment.
                onJump(WebViewFragment.newInstance("http://sdk3.payvendor.example/gameorder/run.html", "充值记录", onFragJumpListener), WebViewFragment.TAG, "");
            }
        });

        // Runs on every checked-state change. setChecked calls made inside it re-enter it
        // synchronously, and each pass ends in setData so the price follows the checkbox.
        tysdkn_cb_choose_coupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // With no coupon chosen, the box is forced back to unchecked and the hint text is
                // reset.
                if (dataBean == null) {
                    tysdkn_tv_use_coupon.setText("暂未选择优惠券");
                    tysdkn_cb_choose_coupon.setChecked(false);
                    return;
                }

                if (b) {
                    // Unchecking here re-enters the listener with false, which clears checkFlag
                    // and recalculates; the warning text is then written over the hint.
                    if (!isCondition()) {
                        tysdkn_cb_choose_coupon.setChecked(false);
                        tysdkn_tv_use_coupon.setText(Html.fromHtml("<font color=#F4340E>不满足使用条件</font>"));
                        checkFlag = false;
                    } else {
                        checkFlag = true;
                        tysdkn_tv_use_coupon.setText("使用" + dataBean.getTitle());
                    }

                    // A type 4 coupon multiplies points instead of lowering the price. For
                    // example, money 10, bonus_points 2 and coupon value 1.5 give (int) 30.0 = 30
                    // points.
                    if (checkFlag && dataBean.getType() == 4) { //积分时
                        int dou = (int) (mParam.money * tyGameRateData.getBonus_points() * dataBean.getValue()); //积分
                        tysdkn_game_pay_jf.setText("可获得积分:" + dou + "个");
                    }
                } else {
                    checkFlag = false;
                }
                setData();
            }
        });

        tysdkn_rl_pay_page = (RelativeLayout) view.findViewById(Ry.id.tysdkn_rl_pay_page);
        tysdkn_pb = (ProgressBar) view.findViewById(Ry.id.tysdkn_progressbar);

        mNo_land_topay = (TextView) view.findViewById(Ry.id.tysdkn_game_pay_no_land_topay);

        tysdkn_game_pay_jf_dialog = (ImageView) view.findViewById(Ry.id.tysdkn_game_pay_jf_dialog);
        tysdkn_game_pay_jf_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is shown when the init bean is missing or its points text is empty.
                if (TYAppService.sNewInitSdkBean == null) {
                    return;
                }
                String jifenjieshao = TYAppService.sNewInitSdkBean.jifenjieshao;
                Log.w("TYYSDK", "jifenjieshao : " + jifenjieshao);
                if(TextUtils.isEmpty(jifenjieshao)) {
                    return;
                }
                // 显示积分说明
                Dialogs.showMessageDialog(getActivity(),"积分说明",jifenjieshao,"我知道了");
            }
        });

        tysdkn_game_pay_vip_dialog = (ImageView) view.findViewById(Ry.id.tysdkn_game_pay_vip_dialog);
        tysdkn_game_pay_vip_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the points dialog: no init bean or empty VIP text means no dialog.
                if(TYAppService.sNewInitSdkBean == null) {
                    return;
                }
                String vipjieshao = TYAppService.sNewInitSdkBean.vipjieshao;
                if(TextUtils.isEmpty(vipjieshao)) {
                    return;
                }

                // 显示vip说明
                Dialogs.showMessageDialog(getActivity(),"VIP说明",vipjieshao,"我知道了");
            }
        });

        mYb_count1 = (TextView) view.findViewById(Ry.id.tysdkn_game_pay_yb_count_land);
        tysdkn_game_pay_jf = (TextView) view.findViewById(Ry.id.tysdkn_game_pay_jf);
        tysdkn_tv_game_pay_change_discount = (RelativeLayout) view.findViewById(Ry.id.tysdkn_tv_game_pay_change_discount);
        tysdkn_tv_game_pay_change_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the order amount in the shared TYRCode.money as a float before opening
                // the picker with the current coupon and list.
                TYRCode.money = Float.parseFloat(mParam.money+"");
                onJump(ChooseDiscountFragment.newInstance(TAG, onFragJumpListener, dataBean, listDataBean), ChooseDiscountFragment.TAG, "");
            }
        });

        // Before the balance is known, usertyb may be null and the layout's own text stays.
        BigDecimal usertyb = TYAppService.usertyb;
        if (usertyb != null) {
            String ybCount = usertyb.toString();
            ybCount += "个";
            mYb_count1.setText(ybCount);
        }
        //返回按钮

        view.findViewById(Ry.id.tysdkn_game_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow reports a cancelled payment with the order amount to the game.
                AppUtils.onPayReqFail(getActivity(), "取消支付", mParam.money);
            }
        });
        //取消按钮
        view.findViewById(Ry.id.tysdkn_game_pay_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the cancel, then picks the exit animation to match the screen
                // orientation.
                AppUtils.onPayReqFail(getActivity(), "取消支付", mParam.money);
                if (AppUtils.isLand(getActivity())) {
                    getActivity().overridePendingTransition(Ry.anim.tysdkn_slide_out_to_left, Ry.anim.tysdkn_slide_out_to_right);
                } else {
                    getActivity().overridePendingTransition(Ry.anim.tysdkn_slide_in_from_bottom_to_top, Ry.anim.tysdkn_slide_out_to_bottom);
                }

            }
        });

        mNo_land_view = view.findViewById(Ry.id.tysdkn_game_pay_bottom);
        mPrice = (TextView) view.findViewById(Ry.id.tysdkn_game_pay_price);
        mCurrentZK = (TextView) view.findViewById(Ry.id.tysdkn_game_pay_zk);
        tysdkn_layout_game_pay_zk = (RelativeLayout) view.findViewById(Ry.id.tysdkn_layout_game_pay_zk);
        mNeedPay = (TextView) view.findViewById(Ry.id.tysdkn_game_pay_pay);


        // toPay reads price, which setData fills only after the rate data has loaded.
        mNo_land_topay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });

        AppUtils.setTextViewBackground(mNo_land_topay);

        tysdkn_pb.setVisibility(View.VISIBLE);
        tysdkn_rl_pay_page.setVisibility(View.GONE);

        // The money is sent as its string form. Both callbacks hide the progress bar.
        NetHandler.getRate(mParam.money + "", new NewNetCallBack<TYGameRateData>() {
            @Override
            public void onFail(OnetError error) {
                // On failure the page stays hidden, so only the toast with the error message (or
                // "onFail null") is visible.
                tysdkn_pb.setVisibility(View.GONE);
                if (error != null) {
                    String msg = error.getMsg();
                    show(msg);
                } else {
                    show("onFail null");
                }


            }

            @Override
            public void onSuccess(TYGameRateData stringTYResponse) {

                // The coupon request starts first and completes later through doChargeAuto.
                // Meanwhile rate data is stored, the list is built, setData computes price, and
                // the grid adapter is attached.
                tysdkn_pb.setVisibility(View.GONE);
                tysdkn_rl_pay_page.setVisibility(View.VISIBLE);
                if (stringTYResponse != null) {
                    doChargeChoose();

                    listDataBean = stringTYResponse.getCoupon();

                    tyGameRateData = stringTYResponse;
                    showPayMethodList(stringTYResponse.payway);
                    setData();

                    adapter = new PayListAdapter(getActivity(), stringTYResponse.payway);

                    // Defaults payWay to the first server entry, matching row 0, which
                    // showPayMethodList highlights. The payway list needs at least one entry.
                    payWay = stringTYResponse.payway.get(0);

                    platform_discount_type = stringTYResponse.getPlatform_discount_type();
                    adapter.setOnclickListener(GamePayFragment.this);
                    tysdkn_pay_gridview.setAdapter(adapter);
                }
                if (tyGameRateData == null) {
                    return;
                }
                // Points are money × bonus_points, truncated. For example, money 6 with
                // bonus_points 10 shows 60.
                if (tyGameRateData.getBonus_points() == 0) {
                    tysdkn_ll_game_pay_jf.setVisibility(View.GONE);
                } else {
                    tysdkn_ll_game_pay_jf.setVisibility(View.VISIBLE);
                    tysdkn_game_pay_jf.setText("可获得积分:" + (int) (mParam.money * tyGameRateData.getBonus_points()) + "个");
                }
                // Several availability flags are read here, but only alipayh5 is kept in a field.
                boolean bzfb = stringTYResponse.canZFB();
                boolean bx = stringTYResponse.canWX();
                boolean bwft = stringTYResponse.canWFT();
                boolean byb = stringTYResponse.canYB();
                boolean bnow = stringTYResponse.canNOW();
                alipayh5 = stringTYResponse.canAlipayH5();

            }
        });


    }

    /**
     * Checks that the order money is at least the coupon's minimum. For example, money 30 meets
     * condition "30" (compareTo returns 0) but not "30.01". A non-numeric condition string makes
     * Double.valueOf throw.
     */
    private boolean isCondition() {
        if (dataBean == null) {
            return false;
        }

        // For coin payment the raw doubles are compared.
        if (payType == 3 && mParam.money >= Double.valueOf(dataBean.getCondition())) {
            return true;
        }

        // For other pay types both branches compare money with the condition through
        // AppUtils.double2BigDecimal and accept results 1 or 0, so the rate does not change the
        // outcome.
        if (payType != 3 && (TYAppService.rate > 0 && TYAppService.rate < 1)) {
            if (AppUtils.double2BigDecimal(Double.valueOf(mParam.money)).compareTo(AppUtils.double2BigDecimal(Double.valueOf(dataBean.getCondition()))) == 1
                    || AppUtils.double2BigDecimal(Double.valueOf(mParam.money)).compareTo(AppUtils.double2BigDecimal(Double.valueOf(dataBean.getCondition()))) == 0) {
                return true;
            }
        } else {
            Log.d(TAG, "-----" + (AppUtils.double2BigDecimal(mParam.money).compareTo(AppUtils.double2BigDecimal(Double.valueOf(dataBean.getCondition())))));
            if (AppUtils.double2BigDecimal(mParam.money).compareTo(AppUtils.double2BigDecimal(Double.valueOf(dataBean.getCondition()))) == 1
                    || AppUtils.double2BigDecimal(mParam.money).compareTo(AppUtils.double2BigDecimal(Double.valueOf(dataBean.getCondition()))) == 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Delivered on the main thread after the user picks a coupon in the picker. It updates the
     * checkbox, discountValue, summary text and points, then calls setData. Checking the box here
     * also runs the checkbox listener, which sets checkFlag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyCouponEvent myCouponEvent) {

        // dataBean is read from the event before the event's null check.
        dataBean = myCouponEvent.dataBean /*数据*/;

        if (myCouponEvent == null) {
            flag = false;
        } else {
            flag = true;
        }

        if (dataBean.getType() == 4 && isCondition()) { //积分
            tysdkn_cb_choose_coupon.setChecked(true);
            tysdkn_tv_use_coupon.setText("使用" + dataBean.getTitle());
            // A points coupon lowers nothing, so no amount is subtracted from the price.
            discountValue = 0;
        } else if (dataBean != null && isCondition() && dataBean.getType() != 4) { //优惠券
            tysdkn_cb_choose_coupon.setChecked(true);
            tysdkn_tv_use_coupon.setText("使用" + dataBean.getTitle());
            // An amount coupon that qualifies: setData subtracts this value from the order money
            // while the box is checked.
            discountValue = myCouponEvent.dataBean.getValue() /*设置优惠券金额*/;
        } else {
            tysdkn_cb_choose_coupon.setChecked(false);
            tysdkn_tv_use_coupon.setText(Html.fromHtml("<font color=#F4340E>不满足使用条件</font>"));
            // Stored even when the coupon does not qualify; the unchecked box keeps setData from
            // subtracting it.
            discountValue = myCouponEvent.dataBean.getValue();
        }
        Log.w("tysdkn_cotent", "dataBean.getTitle() : " + dataBean.getTitle());
        // The coupon title replaces the "N coupons available" text until NoSelectEvent sends
        // message 1 again.
        tysdkn_recharge_tv_cotent.setText(dataBean.getTitle());
        if (dataBean.getType() == 4) {
            // Points coupons show no amount; amount coupons show the value as a negative yuan
            // amount.
            tysdkn_recharge_tv_discount.setText("");
        } else {
            tysdkn_recharge_tv_discount.setText("-￥" + dataBean.getValue());
        }
        Log.d(TAG, "onEvent(MyCouponEvent myCouponEvent)");
        // Needs tyGameRateData, so this event must come after the rate response.
        if (tyGameRateData.getBonus_points() > 0) {
            int dou;
            if (dataBean.getType() == 4) {
                Log.d(TAG, "mParam.money==" + mParam.money + "\ntyGameRateData.getBonus_points()==" + tyGameRateData.getBonus_points() + "\ndataBean.getValue()==" + "\n" + dataBean.getValue());
                // Same formula as the checkbox listener: money × bonus_points × coupon value,
                // truncated to int.
                dou = (int) (mParam.money * tyGameRateData.getBonus_points() * dataBean.getValue()); //积分
            } else {
                // Without a points coupon the base formula applies. For example, money 20 with
                // bonus_points 3 gives 60.
                dou = (int) (mParam.money * tyGameRateData.getBonus_points());  //积分
            }
            tysdkn_game_pay_jf.setText("可获得积分:" + dou + "个");
        }
        setData();

    }


    /**
     * Clears every piece of coupon state, restores the count text through message 1 (plus 2 when
     * max is 0), resets points to the base formula, and recalculates the price.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoSelectEvent noSelectEvent) {
        flag = false;
        discountValue = 0;
        dataBean = null;
        tysdkn_cb_choose_coupon.setChecked(false);
        tysdkn_tv_use_coupon.setText("暂未选择优惠券");
        tysdkn_recharge_tv_discount.setText("");

        // The title text written by MyCouponEvent is replaced by the count text again.
        handler.sendEmptyMessage(1);
        if (max == 0) {
            handler.sendEmptyMessage(2);
        }

        if (tyGameRateData.getBonus_points() > 0) {
            tysdkn_game_pay_jf.setText("可获得积分:" + (int) (mParam.money * tyGameRateData.getBonus_points()) + "个");
        }
        Log.d(TAG, "onEvent(NoSelectEvent noSelectEvent)");
        setData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(YBNumberEvent ybNumberEvent) {
        // Reads TYAppService.usertyb without a null check, so the balance must be set before this
        // event is posted.
        mYb_count1.setText(TYAppService.usertyb.toString() + "个");
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
        // In landscape the bottom bar is hidden.
        if (isLand) {
            mNo_land_view.setVisibility(View.GONE);
        } else {
            mNo_land_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides coupon_id and then the route. A coupon id is sent only when the box is checked and
     * the pay type is not coin; coin orders always send 0.
     */
    private void toPay() {
        if (dataBean != null) {
            if (tysdkn_cb_choose_coupon.isChecked() && payType != 3) {
                coupon_id = dataBean.getId();
            } else {
                coupon_id = 0;
            }
        } else {
            coupon_id = 0;
        }

        // A price that parses to zero, such as "0.00" after a large coupon, goes to payYXB
        // whatever payType is.
        if (Double.valueOf(price) == 0) {
            payYXB();
            return;
        }
        Log.w("TYYSDK", "payType : " + payType);
        // payType 4, which choosice can set, matches no case, so the tap does nothing.
        switch (payType) {
            case 1:
                goAlipay();
                break;
            case 2:
                goWxPay();
                break;
            case 3:
                payYXB();
                break;
        }
    }


    /**
     * If the rate data says to use the app, only the redirect dialog is shown. Otherwise the
     * paying dialog opens and an Alipay order is created with the already-discounted price,
     * payWay, coupon id and discount type.
     */
    private void goAlipay() {
        if (tyGameRateData.canGoAppAlipay()) {
            Dialogs.toAppPayDialog(getActivity(), 1,TYAppService.sNewInitSdkBean.noalipay_text);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "goalipay act is null");
        }

        boolean alipay = alipayh5;
        showDialog();
        Log.d(TAG,"price=="+price+"discountValue=="+discountValue);
        Double aDouble = Double.valueOf(df.format(Float.parseFloat(price)-discountValue));
        String p = "";
        if (aDouble >= 1) {
            p = aDouble + "";
        }else {
            p = "0"+df.format(Float.parseFloat(price)-discountValue);
        }

        Log.w("TYYSDK","payway : "+payWay);
        Log.w("TYYSDK","TYGameRateData : "+platform_discount_type);

        // aliHandler is handed to the request. Its handleMessage expects what == SDK_PAY_FLAG with
        // a result string in obj.
        NetHandler.Alipay(activity, mParam.roleid, mParam.money, price, mParam.productname, mParam.productdesc, mParam.remark, mParam.serverid, mParam.attach, payWay, coupon_id, platform_discount_type, aliHandler, new NetCallBack() {
            @Override
            public <T> void onInitFail(T obj) {
                // A non-null failure object is cast to ErrorMsg; its message is shown and also
                // reported to the game.
                if (obj != null) {
                    ErrorMsg errorMsg = (ErrorMsg) obj;
                    String msg = errorMsg.msg;
                    show(msg);
                    AppUtils.onPayReqFail(getActivity(), msg, mParam.money);
                } else {
                    AppUtils.onPayReqFail(getActivity(), null, mParam.money);
                }
            }

            @Override
            public <T> void onInitSuccess(T obj) {
                Log.w("TYYSDK","onInitSuccess : "+obj);
                // For ALIPAYH5 the success object is a URL. It is opened only if the Alipay client
                // is installed, and the SDK screens are then closed through FinishSDkEvent.
                if (payWay.equals( ALIPAYH5)) {
                    dismissDialog();
                    if (AppUtils.checkAliPayInstalled(getActivity())) {
                        try {
                            Log.w("TYYSDK","startActivity : "+obj);
                            Uri aliurl = Uri.parse((String) obj);
                            Intent intent = new Intent(Intent.ACTION_VIEW, aliurl);
                            getActivity().startActivity(intent);
                            EventBus.getDefault().post(new FinishSDkEvent());
                        } catch (Exception e) {

                        }
                    } else {
                        AppUtils.show(getActivity(), "您未安装支付宝客户端！");
                    }
                }  else if (payWay.equals( Z_PAY_ALI_PAY)) {
                    // For Z_PAY_ALI_PAY the URL is opened and the SDK closed at once. The success
                    // report to the game follows on a ten-second timer, not on a payment result.
                    Uri data = Uri.parse((String) obj);
                    Intent intent = new Intent(Intent.ACTION_VIEW, data);
                    startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppUtils.onPayReqSuc(getActivity(), "支付成功", mParam.money);
                            Log.w("TYYSDK", " zfb pay success");

                        }
                    }, 10000);
                    EventBus.getDefault().post(new FinishSDkEvent());
                }
            }
        });
    }

    /**
     * Official WeChat route, used by goWxPay when canWX() is true. The order response carries a
     * URL in officialweixinconfig, which is opened before the SDK is closed. Success is reported
     * ten seconds later.
     */
    private void goWXPay() {

        if (getActivity() == null)
            return;
        final AlertDialog alertDialog = showDialog();
        NetHandler.WXPay(getActivity(), mParam.roleid, mParam.money, price, mParam.productname, mParam.productdesc, mParam.remark, mParam.serverid, mParam.attach, coupon_id,platform_discount_type, new NewNetCallBack<WXGFBean>() {
            @Override
            public void onFail(OnetError error) {
                // Shows the server error and closes the paying dialog. No failure is reported to
                // the game on this path.
                show(error.getMsg());
                Log.w("TYYSDK", "onFail");
                alertDialog.dismiss();
            }

            @Override
            public void onSuccess(WXGFBean wxResponse) {
                // Closes the dialog before leaving for the external page. FinishSDkEvent fires
                // before the delayed success report.
                alertDialog.dismiss();
                Uri alipayqr = Uri.parse(wxResponse.officialweixinconfig);
                Intent intent = new Intent(Intent.ACTION_VIEW, alipayqr);
                startActivity(intent);
                EventBus.getDefault().post(new FinishSDkEvent());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AppUtils.onPayReqSuc(getActivity(), "支付成功", mParam.money);

                    }
                }, 10000);
            }
        });
    }


    /**
     * Entry point for payType 2. After the activity, WeChat-install and redirect checks it picks
     * the route. SPAY_SMALL overrides payWay when offered, canWX() sends the order to goWXPay, and
     * everything else goes to the gateway request, whose response is handled by payWay and nowPAY.
     */
    private void goWxPay() {
        if (getActivity() == null) {
            return;
        }
        if (!AppUtils.isWeixinAvailible(getActivity())) {
            show("没有安装微信!");
            return;
        }

        if (tyGameRateData.canGoAppWechat()) {
            Dialogs.toAppPayDialog(getActivity(),2,TYAppService.sNewInitSdkBean.nowechat_text);
            return;
        }

        // Whenever the server lists the mini-program way, it replaces the pay way of the row the
        // user picked.
        if (tyGameRateData.getPayway().contains(SPAY_SMALL)) {
            payWay = SPAY_SMALL;
        }
        Log.w("TYYSDK", "tyGameRateData.canWX() : " + tyGameRateData.canWX());
        if (tyGameRateData.canWX()) {
            goWXPay();
            return;
        }

        // The paying dialog is skipped when nowPAY is set.
        if (!nowPAY) {
            showDialog();
        }
        Double aDouble = Double.valueOf(df.format(Float.parseFloat(price) - discountValue));
        String p = "";
        if (aDouble > 1) {
            p = aDouble + "";
        }else {
            p = "0" + df.format(Float.parseFloat(price) - discountValue);
        }

        //网关支付
        NetHandler.WFTpay(getActivity(), mParam.roleid, mParam.money, price, coupon_id, mParam.productname, mParam.productdesc, mParam.remark, mParam.serverid, mParam.attach, payWay, platform_discount_type, new NetCallBack() {
            @Override
            public <T> void onInitFail(T obj) {
                // A non-null failure object is cast to ErrorMsg and its message is reported;
                // otherwise a null message is reported.
                if (obj != null) {
                    ErrorMsg errorMsg = (ErrorMsg) obj;
                    String msg = errorMsg.msg;
                    AppUtils.onPayReqFail(getActivity(), msg, mParam.money);
                } else {
                    AppUtils.onPayReqFail(getActivity(), null, mParam.money);
                }
            }

            @Override
            public <T> void onInitSuccess(T obj) {
                Log.w("TYYSDK", "result : " + obj);
                // A null result ends here without any report to the game.
                if (obj == null) {
                    return;
                }
                if (payWay != null) {
                    // Mini-program route: the token, app id, mini id and mini type from the
                    // SpaySmallBean config go into a RequestMsg with the mini-program trade type.
                    // It returns before FinishSDkEvent.
                    if (payWay.equals(SPAY_SMALL)) {
                        SpaySmallBean spaySmallBean = (SpaySmallBean) obj;
                        RequestMsg requestMsg = new RequestMsg();
                        requestMsg.setTokenId(spaySmallBean.getSpayconfig().getToken_id());
                        requestMsg.setAppId(spaySmallBean.getSpayconfig().getWx_app_id());
                        requestMsg.setMiniProgramId(spaySmallBean.getSpayconfig().getWx_mini_id());
                        requestMsg.setMiniProgramType(spaySmallBean.getSpayconfig().getWx_mini_type());
                        requestMsg.setTradeType(MainApplication.PAY_MINI_PROGRAM);
                        PayPlugin.unifiedH5Pay(getActivity(), requestMsg);
                        return;
                    }
                }

                // The URL in zpayconfig is percent-decoded as UTF-8 before parsing. UTF-8 is
                // required on every Java platform, so the catch is only needed for compilation.
                if ((!TextUtils.isEmpty(payWay)) && payWay.equals(Z_PAY_WEI_XIN)) {
                    try {
                        ZYFPayBean payBean = (ZYFPayBean) obj;

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Log.w("TYYSDK", "zyfPayBean.zpayconfig.url : " + payBean.zpayconfig.url);
                        String decode = "";

                        decode = URLDecoder.decode(payBean.zpayconfig.url, "UTF-8");
                        Uri uri = Uri.parse(decode);
                        intent.setData(uri);

                        startActivity(intent);
                        EventBus.getDefault().post(new FinishSDkEvent());

                    } catch (
                            UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Gateway route. pay_info from WFTData is handed to mIpaynowplugin on the main
                // looper, and the result callback maps respCode to success or a failure message.
                if (nowPAY) {
                    final WFTData wftData = (WFTData) obj;
                    if (wftData == null) {
                        return;
                    }
                    final String payInfo = wftData.getPay_info();
                    if (!TextUtils.isEmpty(payInfo) && mIpaynowplugin != null) {
                        //主线程中打开支付
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mIpaynowplugin.setCallResultReceiver(new ReceivePayResult() {
                                    @Override
                                    public void onIpaynowTransResult(ResponseParams response) {
                                        String respCode = response.respCode; // "00"代表成功
                                        String errorCode = response.errorCode;
                                        String respMsg = response.respMsg;
                                        final StringBuilder str = new StringBuilder();
                                        // 02 is reported as cancelled, 01 as failed with errorCode
                                        // and respMsg, 03 as unknown with respMsg, and any other
                                        // code with its raw values.
                                        if (respCode.equals("00")) {
                                            str.append("交易状态:成功");
                                        } else if (respCode.equals("02")) {
                                            str.append("交易状态:取消");
                                        } else if (respCode.equals("01")) {
                                            str.append("交易状态:失败");
                                            str.append("\n");
                                            str.append("错误码:");
                                            str.append(errorCode);
                                            String s = "原因:";
                                            str.append(s + respMsg);
                                        } else if (respCode.equals("03")) {
                                            str.append("交易状态:未知");
                                            str.append("\n");
                                            String s = "原因:";
                                            str.append(s + respMsg);
                                        } else {
                                            str.append("respCode=");
                                            str.append(respCode);
                                            str.append("\n");
                                            str.append("respMsg=");
                                            str.append(respMsg);
                                        }
                                        // Only "00" counts as success; every other code goes to
                                        // onPayReqFail with the text built above.
                                        if (respCode.equals("00")) {
                                            AppUtils.onPayReqSuc(getActivity(), "支付成功", mParam.money);
                                        } else {
                                            AppUtils.onPayReqFail(getActivity(), str.toString(), mParam.money);
                                        }

                                    }
                                }).pay(payInfo);
                            }

                        });
                    }
                } else {
                    // WAP route: the amount from payamount, the token and the order number go into
                    // a PayPlugin request. WFTPayEvent then carries the order money.
                    if (obj != null) {
                        final WFTData wftData1 = (WFTData) obj;

                        RequestMsg msg = new RequestMsg();
                        msg.setMoney(Double.valueOf(wftData1.getPayamount()));
                        msg.setTokenId(wftData1.getToken_id());
                        msg.setOutTradeNo(wftData1.getOrder_no());
                        msg.setTradeType(MainApplication.PAY_WX_WAP);
                        PayPlugin.unifiedH5Pay(getActivity(), msg);
                        EventBus.getDefault().post(new WFTPayEvent(mParam.money));
                    }
                    // 威富通网页支付不回传结果；现在支付已由其回调告知结果，不再另报成功
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Log.w("TYYSDK", " wx pay success");
                            AppUtils.onPayReqSuc(getActivity(), "支付成功", mParam.money);

                        }
                    }, 10000);
                }
            }
        }, nowPAY);
    }

    /**
     * Coin payment. When pay_pwd_free is 0, a password dialog collects the password and its pay
     * callback runs yuePay; otherwise yuePay runs at once with an empty password.
     */
    private void payYXB() {
        if (getActivity() == null) {
            return;
        }

        //是否需要密码
        if (TYAppService.pay_pwd_free == 0) {
            Dialogs.showTYPayPassDialog(getActivity(), mParam.money + "", true, new PayPassCallBack() {
                @Override
                public void forget() {
                    // Posts ForgetPassEvent for a handler elsewhere; this fragment does not
                    // subscribe to it.
                    EventBus.getDefault().post(new ForgetPassEvent());

                }

                @Override
                public void close() {
                    dismissDialog();
                }

                @Override
                public void pay(String pass) {

                    showDialog();
                    yuePay(pass);

                }
            });
        } else {
            showDialog();
            yuePay("");
        }

    }

    /**
     * Sends the coin order with price and coupon_id. Both callbacks close the paying dialog and
     * refresh the account via getpayaccount before reporting to the game.
     */
    private void yuePay(final String pass) {
        NetHandler.TYBPay(getActivity(), mParam.roleid, mParam.money, price, mParam.productname, mParam.productdesc, mParam.remark, mParam.serverid, mParam.attach, pass, coupon_id, platform_discount_type, new NetCallBack() {
            @Override
            public <T> void onInitFail(T obj) {
                dismissDialog();
                NetHandler.getpayaccount(null);

                // The failure object is cast to ErrorMsg and its msg is appended to the failure
                // text.
                ErrorMsg errorMsg = (ErrorMsg) obj;
                AppUtils.onPayReqFail(getActivity(), "支付失败" + errorMsg.msg, mParam.money);

            }

            @Override
            public <T> void onInitSuccess(T obj) {
                dismissDialog();

                // On success the server is called with "1" and the password that was used, then
                // the account is refreshed and success is reported.
                NetHandler.getPayPasswordFree("1", pass, null);
                NetHandler.getpayaccount(null);
                AppUtils.onPayReqSuc(getActivity(), "支付成功", mParam.money);
            }
        });
    }

    /**
     * Maps a pay-way key to icon and label through two parallel arrays (index 0 Alipay, 1 WeChat,
     * 2 coins). An unlisted key leaves both null, so the icon is cleared and the label is empty.
     */
    public ImageView showItemPayMethod(String type_name, ImageView img, TextView tv) {
        String payName[] = {"支付宝支付", "微信支付", "宇币支付"};
        int payImg[] = {Ry.drawable.tysdkn_alipay_icon, Ry.drawable.tysdkn_wechat_icon_new,
                Ry.drawable.tysdkn_yubi_icon};
        Drawable drawable = null;
        String payMessage = null;
        if (ALIPAY.equals(type_name) || ALIPAYH5.equals(type_name) || Z_PAY_ALI_PAY.equals(type_name)) { //支付宝
            drawable = getResources().getDrawable(payImg[0]);
            payMessage = payName[0];
        } else if (WEIXIN.equals(type_name) || NOWWEIXIN.equals(type_name) || OFFWEIXIN.equals(type_name) ||
                SPAY_SMALL.equals(type_name) || FU_IOU_SMALL.equals(type_name) || Z_PAY_WEI_XIN.equals(type_name))
        { //微信
            drawable = getResources().getDrawable(payImg[1]);
            payMessage = payName[1];
        } else
        if (GAMEPAY.equals(type_name)) {   //游戏币
            drawable = getResources().getDrawable(payImg[2]);
            payMessage = payName[2];
        }
        img.setBackgroundDrawable(drawable);
        tv.setText(payMessage);

        return img;
    }

    /**
     * Rebuilds the pay-way rows. It first syncs payType and payWay with the highlighted index
     * through initPay, then inflates one row per key with icon, discount badge and selection mark.
     * setData calls this, and a row tap calls setData, so every tap rebuilds all rows.
     */
    public void showPayMethodList(final List<String> pay_list) {   //支付方式

        tysdkn_rg_pay_list_layout.removeAllViews();

        initPay(pay_list, position);
        final List<View> views = new ArrayList<>();

        if (pay_list != null && pay_list.size() > 0) {

            for (int i = 0; i < pay_list.size(); i++) {

                final String type_name = pay_list.get(i);
                View inflateView = View.inflate(getContext(), Ry.layout.tysdkn_game_pay_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top margin of 50 pixels between rows.
                layoutParams.setMargins(0, 50, 0, 0);

                final ImageView pay_img = (ImageView) inflateView.findViewById(Ry.id.tysdkn_game_pay_icon);
                TextView pay_text = (TextView) inflateView.findViewById(Ry.id.tysdkn_game_pay_name);
                TextView pay_discount = (TextView) inflateView.findViewById(Ry.id.tysdkn_game_pay_discount);
                ImageView pay_select = (ImageView) inflateView.findViewById(Ry.id.tysdkn_game_pay_select);

                showItemPayMethod(type_name, pay_img, pay_text);
                // The row index is stored as the tag so the click handler can tell which row was
                // tapped.
                inflateView.setTag(i);
                views.add(inflateView);

                tysdkn_rg_pay_list_layout.addView(inflateView, layoutParams);

                // The badge shows rate × 10 rounded to one decimal for non-coin rows. For example,
                // rate 0.85 shows "8.5折"; a rate of exactly 1 shows nothing.
                if (TYAppService.rate > 0 && !GAMEPAY.equals(type_name)  && TYAppService.rate != 1) {
                    pay_discount.setVisibility(View.VISIBLE);
                    pay_discount.setText(new BigDecimal(TYAppService.rate *10).setScale(1,BigDecimal.ROUND_HALF_UP).toString() + "折");
                } else {
                    pay_discount.setVisibility(View.GONE);
                }

                // While a coupon event is active, rate badges are hidden.
                if (flag) {
                    pay_discount.setVisibility(View.GONE);
                }
                if (position == i) {  //初始化选择支付
                    pay_select.setBackgroundResource(Ry.drawable.tysdk_pay_method_select);
                }
                // Each row overwrites this visibility, and setData's closing switch sets it again
                // by payType.
                if (GAMEPAY.equals(type_name)) {
                    tysdkn_tv_game_pay_change_discount.setVisibility(View.GONE);
                } else {
                    tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                }

                inflateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Walks every row: the tapped one is selected and the rest are drawn
                        // unselected.
                        for (int j = 0; j < pay_list.size(); j++) {

                            View pay = views.get(j);
                            TextView pay_discount1 = (TextView) pay.findViewById(Ry.id.tysdkn_game_pay_discount);
                            /*选择*/

                            if (j == (int) (view.getTag())) {
                                position = j;
                                pay.findViewById(Ry.id.tysdkn_game_pay_select).setBackgroundResource(Ry.drawable.tysdk_pay_method_select);

                                // Updates payType and payWay from the tapped key before the price
                                // is recalculated.
                                initPay(pay_list, j);

                                // The badge and coupon-row settings here apply to views that
                                // setData discards when it rebuilds the list just below.
                                if (flag) {   //为true使用优惠券
                                    pay_discount1.setVisibility(View.GONE);
                                    tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                                    if (GAMEPAY.equals(type_name)) {
                                        tysdkn_tv_game_pay_change_discount.setVisibility(View.GONE);
                                    } else {
                                        tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (TYAppService.rate > 0 && !GAMEPAY.equals(type_name) ) {
                                        tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                                        pay_discount1.setVisibility(View.VISIBLE);
                                        pay_discount1.setText(TYAppService.rate *10 + "折");
                                    } else {
                                        pay_discount1.setVisibility(View.GONE);
                                        tysdkn_tv_game_pay_change_discount.setVisibility(View.GONE);
                                    }
                                }
                                tysdkn_tv_game_pay_change_discount.setVisibility(View.GONE);
                                // Recalculates the price and rebuilds the rows, so the new
                                // position is highlighted.
                                setData();
                            } else   /*不选择样式*/ {
                                pay.findViewById(Ry.id.tysdkn_game_pay_select).setBackgroundResource(Ry.drawable.tysdkn_game_pay_unselect_background);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Receives the Alipay result posted for the order. Status "8000" is still reported through
     * onPayReqFail, only with the "confirming" text. Any message other than SDK_PAY_FLAG is
     * reported as cancelled or interrupted.
     */
    @SuppressLint("HandlerLeak")
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj must be the raw result string that PayResult parses.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppUtils.onPayReqSuc(getActivity(), "支付成功", mParam.money);

                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AppUtils.onPayReqFail(getActivity(), "支付结果确认中", mParam.money);
                        } else {
                            AppUtils.onPayReqFail(getActivity(), "支付失败", mParam.money);
                        }

                    }
                    break;
                }
                default:
                    AppUtils.onPayReqFail(getActivity(), "支付取消或者支付过程供遇到的问题,中断了支付", mParam.money);
                    break;
            }

        }
    };

    /**
     * Server key of the chosen pay way. It is set by initPay, switchPayMethod, the adapter
     * callback and goWxPay's mini-program override, and is sent with the Alipay and gateway
     * orders.
     */
    String payWay = "";

    /**
     * Maps the key at index k to payType 1, 2 or 3; k must be a valid index into pay_list. An
     * unlisted key leaves payType unchanged, but payWay still takes the key.
     */
    public void initPay(List<String> pay_list, int k) {

        String s = pay_list.get(k);
        if (ALIPAY.equals(s) || ALIPAYH5.equals(s) || Z_PAY_ALI_PAY.equals(s)) { //支付宝

            payType = 1;
        } else if (WEIXIN.equals(s) || NOWWEIXIN.equals(s) || OFFWEIXIN.equals(s) ||
                SPAY_SMALL.equals(s) || FU_IOU_SMALL.equals(s) || Z_PAY_WEI_XIN.equals(s)) { //微信
            payType = 2;
        } else if (GAMEPAY.equals(s)) { //游戏币
            payType = 3;
        }
        payWay = s;
    }

    /**
     * The "#.00" pattern keeps two decimals but prints no leading zero. 0.5 formats as ".50",
     * which is why callers prepend "0"; "0" before "12.50" gives "012.50", which still parses as
     * 12.5.
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    /**
     * payMethodTemp is 1-based: index 1 selects the first key and first mark. Otherwise the
     * mapping matches initPay, followed by a recalculation.
     */
    public void switchPayMethod(int payMethodTemp, final List<ImageView> ivList, List<String> pay_list) { //切换支付方式
        for (int i = 0; i < ivList.size(); i++) {
            ivList.get(i).setVisibility(View.INVISIBLE);
        }
        ivList.get(payMethodTemp - 1).setVisibility(View.VISIBLE);
        String s = pay_list.get(payMethodTemp - 1);
        if (ALIPAY.equals(s) || ALIPAYH5.equals(s) || Z_PAY_ALI_PAY.equals(s)) { //支付宝
            payType = 1;
        } else if (WEIXIN.equals(s) || NOWWEIXIN.equals(s) || OFFWEIXIN.equals(s) ||
                SPAY_SMALL.equals(s) || FU_IOU_SMALL.equals(s) || Z_PAY_WEI_XIN.equals(s)) { //微信
            payType = 2;
        } else if (GAMEPAY.equals(s)) { //游戏币
            payType = 3;
        }
        payWay = s;
        setData();
    }

    void clearStatue() {
    }

    /**
     * Central recalculation. It rebuilds the rows once rate data exists, shows the order money to
     * two decimals and sets points visibility. It then computes price: the coin price is the order
     * money, and the other price is money less any checked coupon times the rate. It finally
     * updates the labels and the pay button.
     */
    void setData() {
        if (tyGameRateData != null) {
            showPayMethodList(tyGameRateData.payway);
        }

        Log.d(TAG,"setData()"+mParam.money);

        //UI上的充值金额
        BigDecimal bigDecimal = new BigDecimal(mParam.money);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        mPrice.setText("￥" + bigDecimal.toString());

        if (payType != 3) {
            // Runs only for a rate between 0 and 1. For example, rate 0.8 gives zk 8.0, scaled to
            // 8.00, and shows "8.0折".
            if (TYAppService.rate > 0 && !(TYAppService.rate * 10 >= 10)) {
                double zk = TYAppService.rate * 10;
                BigDecimal setScale = new BigDecimal(zk).setScale(2, BigDecimal.ROUND_HALF_UP);
                double v = setScale.doubleValue();
                mCurrentZK.setText(String.valueOf(v) + "折");
                tysdkn_layout_game_pay_zk.setVisibility(View.GONE);
            }

            // The points views are shown again only when the rate data has bonus points.
            if (tyGameRateData != null && tyGameRateData.getBonus_points() > 0) {
                tysdkn_game_pay_jf.setVisibility(View.VISIBLE);
                tysdkn_game_pay_jf_dialog.setVisibility(View.VISIBLE);
            }
        } else if (payType == 3) {
            tysdkn_game_pay_jf.setVisibility(View.GONE);
            tysdkn_layout_game_pay_zk.setVisibility(View.GONE);
            tysdkn_game_pay_jf_dialog.setVisibility(View.GONE);
        }


        // The order money goes through its string form into a float, which the price arithmetic
        // below uses.
        float mn = Float.valueOf(String.valueOf(mParam.money));
        Log.w("TYYSDK", "mn : " + mn + "          payType : " + payType);
        if (payType == 3) {
            tysdkn_layout_game_pay_zk.setVisibility(View.GONE);

            // Coin price is the order money formatted. For example, 12.5 formats as "12.50", the
            // "0" prefix gives "012.50", and the parsed value is 12.5.
            Double aDouble = Double.valueOf("0"+ df.format(mn));
            Log.w("TYYSDK","money : "+ aDouble);
            String money = aDouble + "";
            bigDecimal = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP);
            //能抵扣的情况
            if (isCondition() && checkFlag) {
                bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                Log.w("TYYSDK", "setScale  if11111 : " + bigDecimal.toString());
            }
            // A result of zero or less is shown and stored as 0.00.
            if (Double.valueOf(bigDecimal.toString()) <= 0) {
                bigDecimal = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                Log.w("TYYSDK", "setScale  if222222 : " + bigDecimal.toString());
            }
            String payMoney = "<font color='#E6454A' size='14sp'>" + bigDecimal.toString() + "元</font>";
            mNeedPay.setText(Html.fromHtml(payMoney));
            // price is what toPay and the coin order read.
            price = bigDecimal.toString();
        } else {
            // The coupon is subtracted only while checkFlag is true and the result is floored at
            // 0. For example, money 100 with a checked 10-yuan coupon gives 90.0.
            Double aDouble = Double.valueOf("0"+ df.format(Math.max(0, mn - (checkFlag ? discountValue : 0))));
            Log.w("TYYSDK","money : "+ discountValue);
            String money;
            // The rate applies unless a coupon is both selected (flag) and checked. For example,
            // 100 at rate 0.9 without a coupon gives "90.0"; with the 10-yuan coupon the result
            // stays 90.0 with no rate applied.
            if(!flag || !checkFlag){
                money = aDouble * TYAppService.rate + "";
            }else{
                money = aDouble + "";
            }

            // When the rate is not positive, price and the payable text keep their previous
            // values.
            if (TYAppService.rate > 0) {
                bigDecimal = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
                if (Double.valueOf(bigDecimal.toString()) <= 0) {
                    bigDecimal = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                }

                String payMoney = "<font color='#E6454A' size='14sp'>" + bigDecimal.toString() + "元</font>";
                mNeedPay.setText(Html.fromHtml(payMoney));
                price = bigDecimal.toString();
                Log.d(TAG,"setData()-->price"+price);
            }
        }


        // Sets the coupon row's final visibility and refreshes the payable text by type. payType 4
        // matches no case.
        switch (payType) {
            case 1:
                tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                setPayText("支付宝");
                break;
            case 2:
                tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                setPayText("微信");
                break;
            case 3:
                tysdkn_tv_game_pay_change_discount.setVisibility(View.GONE);
                setPayText("宇币");
                break;
        }
        // The button always shows the latest price string, including after a coin recalculation.
        mNo_land_topay.setText("立即支付 ¥" + price);
    }

    /**
     * Runs the same steps as a tap on MyClick1, with a null view.
     */
    void firstChoose(int type) {
        clearStatue();
        new MyClick1(type).onClick(null);
    }

    /**
     * Sets payType and the points and coupon views for the chosen type, then recalculates. Case 4
     * sets a payType that toPay and setData's switch do not handle.
     */
    void choosice(int type) {

        clearStatue();
        switch (type) {
            case 1:
                tysdkn_game_pay_jf.setVisibility(View.VISIBLE);
                payType = 1;
                if (tyGameRateData != null && tyGameRateData.getBonus_points() > 0) {
                    tysdkn_ll_game_pay_jf.setVisibility(View.VISIBLE);
                } else {
                    tysdkn_ll_game_pay_jf.setVisibility(View.GONE);
                }
                //显示抵扣券的按钮
                tysdkn_recharge_icon_discount.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount);
                tysdkn_tv_game_pay_change_discount.setClickable(true);
                tysdkn_recharge_tv_discount.setVisibility(View.VISIBLE);
                tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                break;
            case 2:
                tysdkn_game_pay_jf.setVisibility(View.VISIBLE);
                payType = 2;
                if (tyGameRateData != null && tyGameRateData.getBonus_points() > 0) {
                    tysdkn_ll_game_pay_jf.setVisibility(View.VISIBLE);
                } else {
                    tysdkn_ll_game_pay_jf.setVisibility(View.GONE);
                }
                tysdkn_recharge_icon_discount.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount);
                tysdkn_tv_game_pay_change_discount.setClickable(true);
                tysdkn_recharge_tv_discount.setVisibility(View.VISIBLE);
                tysdkn_tv_game_pay_change_discount.setVisibility(View.VISIBLE);
                break;
            case 3:
                payType = 3;
                tysdkn_game_pay_jf.setVisibility(View.INVISIBLE);
                tysdkn_ll_game_pay_jf.setVisibility(View.GONE);
                tysdkn_tv_game_pay_change_discount.setVisibility(View.GONE);
                break;
            case 4:
                payType = 4;
                tysdkn_game_pay_jf.setVisibility(View.VISIBLE);
                break;
        }
        setData();

    }


    /**
     * Dismisses any dialog still showing and builds a new one titled "支付中...". It is kept in show
     * so dismissDialog and onDestroyView can close it, and it is returned for goWXPay to dismiss
     * directly.
     */
    public AlertDialog showDialog() {
        if (show != null && show.isShowing()) {
            show.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("支付中...");
        show = builder.show();
        return show;
    }

    //设置支付文本
    @SuppressLint("SetTextI18n")
    private void setPayText(String name) {
        // For the coin label the payable text is rewritten from price, which for coin orders
        // already includes every adjustment.
        if (name.equals("宇币")) {
            String pay_need = "<font color='#E6454A' size='14sp'>" + price + "元</font>";
            mNeedPay.setText(Html.fromHtml(pay_need));
        } else {
            Double aDouble = Double.valueOf(df.format(Float.parseFloat(price) - discountValue));
            if (aDouble >= 1) {
                String pay_need = "<font color='#E6454A' size='14sp'>" + aDouble + "元</font>";
            }else {
                String pay_need = "<font color='#E6454A' size='14sp'>0" + aDouble + "元</font>";
            }
        }
    }

    /**
     * PayListAdapter calls this, having been registered in the rate callback. It stores the type
     * and key and refreshes the payable text but does not call setData, so price keeps its last
     * computed value.
     */
    @Override
    public void payType(String type_name, int payType, String payWay) {

        this.payType = payType;
        this.payWay = payWay;
        setPayText(type_name);
    }

    /**
     * Applies a pay type and then syncs the checkbox. A qualifying coupon is checked, which runs
     * the checkbox listener. With no coupon or a points coupon nothing changes; any other coupon
     * is unchecked with the warning text.
     */
    private class MyClick1 implements View.OnClickListener {

        int type;

        MyClick1(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {

            choosice(type);
            if (isCondition()) {
                tysdkn_cb_choose_coupon.setChecked(true);
            }else if (dataBean == null){

            } else if (dataBean.getType() == 4){

            }else {
                tysdkn_cb_choose_coupon.setChecked(false);
                tysdkn_tv_use_coupon.setText(Html.fromHtml("<font color=#F4340E>不满足使用条件</font>"));
            }
        }
    }

    //查询余额
    private void queryBalance() {
        // Reads the "remain" field from the JSON reply into the balance text. On success the spin
        // stops two seconds later; on a parse error or request failure it stops at once.
        NetHandler.getusergamemoney(new NewNetCallBack<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String remain = object.getString("remain");
                    mYb_count1.setText(remain + "个");
                    handler.sendEmptyMessageDelayed(1000,2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onFail(OnetError error) {
                handler.sendEmptyMessage(1000);
                show(error.getMsg());
            }
        });
    }

    private void doChargeChoose() {
        // Uses TYAppService.token, falling back to TRCore.tianyuyou_token when that is empty.
        String s = TextUtils.isEmpty(TYAppService.token) ? TRCore.tianyuyou_token : TYAppService.token;
        NetHandler.getMyCouponList(s, TYAppService.appid, 1, new NewNetCallBack<MyCouponListBean>() {
            @Override
            public void onFail(OnetError error) {
                Log.e("TAG",error.toString());
            }

            @Override
            public void onSuccess(MyCouponListBean myCouponListBean) {
                Log.e("TAG",myCouponListBean.toString());
                doChargeAuto(myCouponListBean);
            }
        });
    }

    private String price ;
    /**
     * Calls setData first so price is set before Float.parseFloat reads it. It then counts into
     * max the coupons whose condition the order money meets and whose type is 6 or 4, or 1 when
     * TYRCode.scene is 1. Finally it posts the handler messages that show the count.
     */
    private void doChargeAuto(MyCouponListBean myCouponListBean) {

        setData();

        if (myCouponListBean != null && myCouponListBean.getData().size() > 0) {
            Log.e("TAG", myCouponListBean.toString());
            List<MyCouponListBean.DataBean> mData = new ArrayList<>();
            Log.d(TAG,price+"==price");
            Float newPrice = Float.parseFloat(price);
            Log.d(TAG,newPrice+"==newPrice");
            for (MyCouponListBean.DataBean mBean : myCouponListBean.getData()) {
                // The minimum is parsed as a float. For example, condition "50" with money 48 is
                // skipped, while money 50 qualifies.
                if (Float.parseFloat(mBean.getCondition()) <= mParam.money) {

                    if (mBean.getType() == 6 || (mBean.getType() == 1 && TYRCode.scene == 1) || mBean.getType() == 4) {
                        mData.add(mBean);
                        max++;
                    }
                }
            }
            Log.d(TAG,newPrice+"==max"+" : "+max);
            // Messages are handled in the order sent, so message 2's grey-out comes after message
            // 1's count text.
            handler.sendEmptyMessage(1);
            if (max == 0) {
                handler.sendEmptyMessage(2);
            }

        } else {
            // An empty or missing coupon list shows zero available and disables the coupon row.
            handler.sendEmptyMessage(419);
        }
    }

    /**
     * The message code aliHandler treats as a payment result. The same number means "stop
     * animation" in the other handler, but the two handlers are separate objects.
     */
    private static final int SDK_PAY_FLAG = 1000;

    /**
     * Written by toPay before each order and sent with it; 0 means no coupon.
     */
    int coupon_id ;

}
