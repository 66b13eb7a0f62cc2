/*
 * Shows each pay way string as a grid cell labelled through typeOf. A tap hands the listener the
 * label, the numeric pay type and the raw way string. The list given to the constructor is held as
 * it is, not copied.
 */
package com.sdk.tysdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The pay ways as a grid; a tap tells the pay page which way (and its pay type) was chosen. */
public class PayListAdapter extends BaseAdapter {

    /** payType: 1 Alipay, 2 WeChat, 3 宇币. */
    public interface IPayType {
        void payType(String type_name, int payType, String payWay);
    }

    private final Context context;
    private final List<String> payway;
    /**
     * Null until setOnclickListener is called, and taps before then do nothing.
     */
    private IPayType listener;

    public PayListAdapter(Context context, List<String> payway) {
        this.context = context;
        this.payway = payway;
    }

    public void setOnclickListener(IPayType listener) {
        this.listener = listener;
    }

    /** The type name and pay type of a way: 支付宝 1, 微信 2, 宇币 3 (0 for a way the SDK does not know). */
    static Object[] typeOf(String way) {
        // A switch on a String throws NullPointerException when way is null. For example,
        // "nowweixin" gives {"微信", 2}, while an unknown "unionpay" gives {"unionpay", 0}, so the
        // cell shows the raw name.
        switch (way) {
            case "alipay":
            case "alipayh5":
            case "z_pay_ali_pay":
                return new Object[]{"支付宝", 1};
            case "weixin":
            case "officialweixin":
            case "nowweixin":
            case "spay_small":
            case "fu_iou_small":
            case "z_pay_wei_xin":
                return new Object[]{"微信", 2};
            case "gamepay":
                return new Object[]{"宇币", 3};
            default:
                return new Object[]{way, 0};
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem still expects a non-null list.
        return payway == null ? 0 : payway.size();
    }

    @Override
    public String getItem(int position) {
        return payway.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final String way = getItem(position);
        final Object[] type = typeOf(way);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 16, 8, 16);
        view.setText((String) type[0]);
        // A new click listener is set on every bind, so a recycled cell reports the way at its
        // current position, not the way it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.payType((String) type[0], (Integer) type[1], way);
                }
            }
        });
        return view;
    }
}
