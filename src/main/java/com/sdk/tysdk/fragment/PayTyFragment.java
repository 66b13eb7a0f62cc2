/*
 * Lets the user buy 宇币. On creation it starts two requests: one loads the user's coupons, the
 * other loads the game's pay ways, and each way payName knows becomes a radio button, with the
 * first one checked. The price line is recomputed after every edit of the amount and on each
 * coupon event. toPay then chooses the request by way. Alipay ways go through NetHandler.Alipay,
 * whose result aliHandler reads. Official WeChat goes through NetHandler.WXPay and opens the
 * cashier URL. The rest go through NetHandler.WFTpay, whose reply goes to the SwiftPass plug-in or
 * to the browser.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.MyCouponListBean;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.TYGameRateData;
import com.sdk.tysdk.bean.WFTData;
import com.sdk.tysdk.bean.WXGFBean;
import com.sdk.tysdk.event.MyCouponEvent;
import com.sdk.tysdk.event.NoSelectEvent;
import com.sdk.tysdk.event.PropertyChangeEvent;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.PayResult;
import com.sdk.tysdk.utils.Ry;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.tygrm.sdk.constan.TYRCode;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The 宇币 recharge page (1 元 buys 1 宇币): the amount, a 宇币 coupon (ChooseDiscountFragment)
 * and the game's Alipay or WeChat ways. The order goes as a GamePayFragment order whose attach is
 * RECHARGE_ATTACH; the server adds the 宇币 once the order is paid. A paid Alipay order refreshes
 * the pay account and tells the user centre (PropertyChangeEvent).
 */
@SuppressLint("ValidFragment")
public class PayTyFragment extends NewBaseF {
    public static final String TAG = "PayTyFragment";
    /** The attach of a 宇币 recharge order. */
    public static final String RECHARGE_ATTACH = "tyb_recharge";
    /**
     * aliHandler ignores every message whose what differs from this value.
     */
    private static final int SDK_PAY_FLAG = 1000;

    private EditText moneyView;
    private TextView couponView;
    private TextView priceView;
    private RadioGroup waysView;
    /**
     * Every coupon from the coupon request, handed to the chooser page. It stays null until that
     * request succeeds, and stays null if the request fails.
     */
    private List<MyCouponListBean.DataBean> coupons;
    /**
     * The chosen coupon; only the two event handlers set or clear it, and null means none is
     * chosen.
     */
    private MyCouponListBean.DataBean coupon;

    public PayTyFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static PayTyFragment newInstance(OnFragJumpListener onFragJumpListener) {
        PayTyFragment fragment = new PayTyFragment(onFragJumpListener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Ry.layout.tysdkn_fragment_pay_ty, null, false);
        moneyView = (EditText) view.findViewById(Ry.id.tysdkn_et_pay_ty_money);
        couponView = (TextView) view.findViewById(Ry.id.tysdkn_pay_ty_coupon);
        priceView = (TextView) view.findViewById(Ry.id.tysdkn_pay_ty_price);
        waysView = (RadioGroup) view.findViewById(Ry.id.tysdkn_pay_ty_ways);
        view.findViewById(Ry.id.tysdkn_pay_ty_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
        moneyView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The price is recomputed after every edit, so an amount that falls below the coupon's
            // condition drops the discount at once.
            public void afterTextChanged(Editable s) {
                showPrice();
            }
        });
        couponView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the current amount, as a float, in the static TYRCode.money, then opens
                // the chooser with the current coupon and the loaded list, which is still null if
                // the coupons have not arrived.
                TYRCode.money = (float) money();
                onJump(ChooseDiscountFragment.newInstance(TAG, onFragJumpListener, coupon, coupons), ChooseDiscountFragment.TAG, "");
            }
        });
        TextView pay = (TextView) view.findViewById(Ry.id.tysdkn_pay_ty_pay);
        AppUtils.setTextViewBackground(pay);
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toPay();
            }
        });
        // A failure is silent here, and coupons keeps its previous value.
        NetHandler.getMyCouponList(TYAppService.token, TYAppService.appid, 1, new NewNetCallBack<MyCouponListBean>() {
            public void onFail(OnetError error) {
            }

            public void onSuccess(MyCouponListBean list) {
                coupons = list.getData();
            }
        });
        // On success, each way that payName knows becomes a radio button whose tag holds the raw
        // way string, which toPay reads back.
        NetHandler.getRate("0", new NewNetCallBack<TYGameRateData>() {
            public void onFail(OnetError error) {
                show(error.getMsg());
            }

            public void onSuccess(TYGameRateData data) {
                for (String way : data.getPayway()) {
                    String name = payName(way);
                    if (name != null) {
                        // The button gets no explicit id; RadioGroup assigns one when the button
                        // is added, so the check by getId below works.
                        RadioButton button = new RadioButton(waysView.getContext());
                        button.setText(name);
                        button.setTag(way);
                        waysView.addView(button);
                    }
                }
                // Checks the first button so a way is chosen by default. When no way is known,
                // nothing is checked and toPay reports that none is available.
                if (waysView.getChildCount() > 0) {
                    waysView.check(waysView.getChildAt(0).getId());
                }
            }
        });
        // With the box still empty, money() is 0, so this shows 需支付：0.00元.
        showPrice();
        return view;
    }

    /** 支付宝 or 微信 for the ways that can buy 宇币 (Alipay's, WeChat's official and SwiftPass ways), else null. */
    private static String payName(String way) {
        // Only a way equal to one of these five GamePayFragment constants gets a name; any other
        // way returns null and gets no button. For example, an Alipay H5 way returns 支付宝.
        if (GamePayFragment.ALIPAY.equals(way) || GamePayFragment.ALIPAYH5.equals(way) || GamePayFragment.Z_PAY_ALI_PAY.equals(way)) {
            return "支付宝";
        }
        if (GamePayFragment.WEIXIN.equals(way) || GamePayFragment.OFFWEIXIN.equals(way)) {
            return "微信";
        }
        return null;
    }

    /**
     * Empty or non-numeric text counts as 0, so the price shows 0.00 and toPay refuses the order.
     */
    private double money() {
        try {
            return Double.parseDouble(moneyView.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The amount less the coupon (when the amount reaches its condition), never below 0. */
    private String price() {
        // Example: amount 50 with a coupon of value 10 and condition "30": 50 ≥ 30, so the price
        // is 40.00. With amount 20 the coupon does not apply and the price is 20.00. With amount
        // 5, condition "0" and value 10, max holds the price at 0.00.
        BigDecimal price = BigDecimal.valueOf(money());
        if (couponApplies()) {
            price = price.subtract(BigDecimal.valueOf(coupon.getValue())).max(BigDecimal.ZERO);
        }
        // Rounds half up to two places, so an amount of 12.345 shows as 12.35.
        return price.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    private int couponId() {
        // Sends 0 when no coupon applies, which includes a chosen coupon whose condition the
        // amount has not reached.
        return couponApplies() ? coupon.getId() : 0;
    }

    private boolean couponApplies() {
        // Checked again on every call against the current amount. condition must parse as a
        // number, and a null condition throws.
        return coupon != null && money() >= Double.parseDouble(coupon.getCondition());
    }

    private void showPrice() {
        priceView.setText("需支付：" + price() + "元");
    }

    /**
     * Runs on the main thread, so the coupon text and price can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyCouponEvent event) {
        coupon = event.dataBean;
        couponView.setText("使用" + coupon.getTitle() + "  -￥" + coupon.getValue());
        showPrice();
    }

    /**
     * Clears the choice and the discount on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoSelectEvent event) {
        coupon = null;
        couponView.setText("暂未选择优惠券");
        showPrice();
    }

    private void toPay() {
        double money = money();
        // A zero, negative or unparsable amount stops here, before any request is sent.
        if (money <= 0) {
            show("请输入充值金额");
            return;
        }
        // With nothing checked, the checked id is -1 and the lookup finds no view, so the null
        // branch below reports that no way is available.
        View checked = waysView.findViewById(waysView.getCheckedRadioButtonId());
        if (checked == null) {
            show("暂无可用的支付方式");
            return;
        }
        final String way = (String) checked.getTag();
        // Shared by the Alipay and WFTpay requests, and it casts a failure object to ErrorMsg. A
        // WFTData reply goes to the SwiftPass plug-in as a WeChat wap trade. Any other reply is
        // treated as a cashier URL string and opened in the browser, except for the plain ALIPAY
        // way, whose result comes through aliHandler instead.
        NetCallBack orderCallBack = new NetCallBack() {
            public <T> void onInitFail(T obj) {
                show(((ErrorMsg) obj).msg);
            }

            public <T> void onInitSuccess(T obj) {
                if (obj instanceof WFTData) {
                    WFTData data = (WFTData) obj;
                    RequestMsg msg = new RequestMsg();
                    // payamount must parse as a number, or Double.valueOf throws.
                    msg.setMoney(Double.valueOf(data.getPayamount()));
                    msg.setTokenId(data.getToken_id());
                    msg.setOutTradeNo(data.getOrder_no());
                    msg.setTradeType(MainApplication.PAY_WX_WAP);
                    PayPlugin.unifiedH5Pay(getActivity(), msg);
                } else if (!GamePayFragment.ALIPAY.equals(way)) {
                    open((String) obj);
                }
            }
        };
        // Only ways accepted by payName reach this point. Official WeChat goes to WXPay, so the
        // remaining WEIXIN way goes to WFTpay.
        if ("支付宝".equals(payName(way))) {
            // Sends both the entered amount and the discounted price, along with the coupon id and
            // RECHARGE_ATTACH, which marks the order as a 宇币 recharge.
            NetHandler.Alipay(getActivity(), "", money, price(), "宇币", "充值宇币", "", "", RECHARGE_ATTACH, way, couponId(), 0,
                    aliHandler, orderCallBack);
        } else if (GamePayFragment.OFFWEIXIN.equals(way)) {
            NetHandler.WXPay(getActivity(), "", money, price(), "宇币", "充值宇币", "", "", RECHARGE_ATTACH, couponId(), 0,
                    new NewNetCallBack<WXGFBean>() {
                        public void onFail(OnetError error) {
                            show(error.getMsg());
                        }

                        public void onSuccess(WXGFBean bean) {
                            open(bean.officialweixinconfig);
                        }
                    });
        } else {
            NetHandler.WFTpay(getActivity(), "", money, price(), couponId(), "宇币", "充值宇币", "", "", RECHARGE_ATTACH, way, 0,
                    orderCallBack, false);
        }
    }

    /** The cashier page of an H5 way, in the browser. */
    private void open(String url) {
        // Does nothing when the page is detached or the URL is empty, because startActivity needs
        // an attached fragment.
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment, and reads the Alipay result
     * string from msg.obj.
     */
    @SuppressLint("HandlerLeak")
    private final Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG) {
                return;
            }
            // Only the status "9000" counts as success; every other status shows 充值失败.
            if (TextUtils.equals(new PayResult((String) msg.obj).getResultStatus(), "9000")) {
                show("充值成功");
                // Refreshes the pay account without a callback, tells the user centre that
                // balances changed, and goes back only while the page is still added.
                NetHandler.getpayaccount(null);
                EventBus.getDefault().post(new PropertyChangeEvent());
                if (isAdded()) {
                    onBack();
                }
            } else {
                show("充值失败");
            }
        }
    };

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
