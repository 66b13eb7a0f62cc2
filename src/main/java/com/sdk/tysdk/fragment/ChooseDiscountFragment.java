/*
 * Shows a list of the user's coupons so one can be picked for a payment, with a "no coupon" row at
 * the top. A factory method stores the caller's tag in the arguments and passes in the preselected
 * coupon and the raw coupon list; those setters must run before onCreateView, because initView
 * reads them at once through getCouponList. getCouponList filters the raw list by tag, type,
 * threshold against TYRCode.money and TYRCode.scene, sorts each group by value (largest first) and
 * joins the groups into dataBeans. notifyData and checkPostion keep checkList, one Boolean per
 * adapter row, in step with dataBeans. Tapping a row posts NoSelectEvent or MyCouponEvent on
 * EventBus and then calls onBack.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.tysdk.bean.MyCouponListBean;
import com.sdk.tysdk.event.MyCouponEvent;
import com.sdk.tysdk.event.NoSelectEvent;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.utils.Ry;
import com.tygrm.sdk.constan.TYRCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Suppresses the lint check for fragments without a no-argument constructor, since the only
 * constructor here takes the jump listener.
 */
@SuppressLint("ValidFragment")
public class ChooseDiscountFragment extends NewBaseF {
    public static final String TAG = ChooseDiscountFragment.class.getSimpleName();
    /**
     * View type for coupon rows; the leading no-coupon row uses Integer.MIN_VALUE instead.
     */
    private final static int DEFAULT_TYPE = 1;
    private ListView listView;
    private TextView tysdkn_tv_choose_coupon_title;
    /**
     * Caller's fragment TAG from the arguments; it is compared with PayTyFragment.TAG and
     * GamePayFragment.TAG to choose which coupons are listed and how they are ordered.
     */
    private String tag;
    private ProgressBar tysdkn_pb_choose_coupon;
    /**
     * Coupons shown below the no-coupon row, so adapter position p shows dataBeans.get(p - 1).
     */
    List<MyCouponListBean.DataBean> dataBeans = new ArrayList<>();
    /**
     * Coupons that are listed but cannot be chosen; getView checks membership here to grey a row
     * out and leave it without a click listener.
     */
    List<MyCouponListBean.DataBean> unusedataBeans = new ArrayList<>();
    List<MyCouponListBean.DataBean> usedataBeans = new ArrayList<>();

    /**
     * Usable first-charge (type 1), other deduction and points (type 4) coupons, kept apart on the
     * game-pay path so each group can be sorted on its own before being joined.
     */
    List<MyCouponListBean.DataBean> fisrtUseBeans = new ArrayList<>();
    List<MyCouponListBean.DataBean> dikouBeans = new ArrayList<>();
    List<MyCouponListBean.DataBean> jifenBean = new ArrayList<>();

    /**
     * Checked state per adapter row, index 0 being the no-coupon row; after notifyData it holds
     * dataBeans.size() + 1 entries.
     */
    private ArrayList checkList = new ArrayList();
    /**
     * Matched by id, not by reference, in switchDataBean.
     */
    MyCouponListBean.DataBean dataBean;//默认选中的条目
    /**
     * Raw list supplied by the caller; if it is null or empty, only the no-available-coupon title
     * is shown.
     */
    List<MyCouponListBean.DataBean> myCouponListBeanDataBeans;
    private ImageView tysdkn_choose_discount_back;

    BaseAdapter baseAdapter = new BaseAdapter() {
        private boolean hasUnUse = false;

        // Returning false for every row stops ListView item clicks, so selection works only
        // through the click listeners that getView sets on inner layouts.
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // The extra row is the no-coupon row; with no coupons the count is zero, so that row
            // is hidden as well.
            if (dataBeans.size() > 0) {
                return dataBeans.size() + 1;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows read dataBeans directly, so no item or id is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 gets the no-coupon layout; every other position is a coupon.
            if (position == 0) {
                return Integer.MIN_VALUE;
            } else {
                return DEFAULT_TYPE;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int type = getItemViewType(position);
            // 每次都重新创建条目视图，不复用 convertView
            convertView = null;
            switch (type) {
                case Integer.MIN_VALUE:
                    convertView = View.inflate(getActivity(), Ry.layout.tysdkn_item_no_selection_discount, null);
                    break;
                case DEFAULT_TYPE:
                    holder = new ViewHolder();
                    convertView = View.inflate(getActivity(), Ry.layout.tysdkn_item_choose_discount, null);
                    holder.tysdkn_rl_choose_coupon_bg = convertView.findViewById(Ry.id.tysdkn_rl_choose_coupon_bg);
                    holder.tysdkn_tv_choose_coupon_value = convertView.findViewById(Ry.id.tysdkn_tv_choose_coupon_value);
                    holder.tysdkn_tv_choose_coupon_value_left = convertView.findViewById(Ry.id.tysdkn_tv_choose_coupon_value_left);
                    holder.tysdkn_tv_choose_coupon_condition = convertView.findViewById(Ry.id.tysdkn_tv_choose_coupon_condition);
                    holder.tysdkn_tv_choose_choose_coupon_name = convertView.findViewById(Ry.id.tysdkn_tv_choose_choose_coupon_name);
                    holder.tysdkn_tv_choose_choose_coupon_desc = convertView.findViewById(Ry.id.tysdkn_tv_choose_choose_coupon_desc);
                    holder.tysdkn_cb_choose_choose_coupon = convertView.findViewById(Ry.id.tysdkn_cb_choose_choose_coupon);
                    holder.tysdkn_ll_choose_choose_coupon = convertView.findViewById(Ry.id.tysdkn_ll_choose_choose_coupon);
                    holder.tysdkn_tv_choose_coupon_value_right = convertView.findViewById(Ry.id.tysdkn_tv_choose_coupon_value_right);
                    holder.tysdkn_tv_choose_choose_coupon_time = convertView.findViewById(Ry.id.tysdkn_tv_choose_choose_coupon_time);
                    holder.tysdkn_discount_img_bg = convertView.findViewById(Ry.id.tysdkn_discount_img_bg);
                    convertView.setTag(holder);
                    break;
            }
            switch (type) {
                case Integer.MIN_VALUE:
                    LinearLayout tysdkn_ll_no_selection_discount = convertView.findViewById(Ry.id.tysdkn_ll_no_selection_discount);
                    CheckBox tysdkn_cb_no_selection_discount = convertView.findViewById(Ry.id.tysdkn_cb_no_selection_discount);
                    // Reads the Boolean for this row, which relies on notifyData having filled
                    // checkList before the list was refreshed.
                    tysdkn_cb_no_selection_discount.setChecked((Boolean) checkList.get(position));
                    tysdkn_ll_no_selection_discount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Moves the check to row 0, tells listeners no coupon is chosen, then
                            // closes this screen.
                            checkPostion(position);
                            EventBus.getDefault().post(new NoSelectEvent());//发出通知
                            onBack();
                        }
                    });

                    break;
                case DEFAULT_TYPE:
                    // Position minus one skips the no-coupon row; for example, adapter row 1 shows
                    // dataBeans.get(0).
                    final MyCouponListBean.DataBean dataBean = dataBeans.get(position - 1);
                    // Both side labels start hidden; the type switch then shows the left label for
                    // amount coupons or the right multiplier label for type 4.
                    holder.tysdkn_tv_choose_coupon_value_left.setVisibility(View.GONE);
                    holder.tysdkn_tv_choose_coupon_value_right.setVisibility(View.GONE);
                    switch (dataBean.getType()) {
                        case 1://首充
                            holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_yellow_discount_bg);
                            holder.tysdkn_tv_choose_coupon_condition.setText("游戏首充券");
                            holder.tysdkn_tv_choose_coupon_value_left.setVisibility(View.VISIBLE);
                            holder.tysdkn_tv_choose_coupon_value.setText(dataBean.getValue() + "");
                            break;
                        case 2://交易补贴
                            holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_blue_discount_bg);
                            holder.tysdkn_tv_choose_coupon_condition.setText("交易补贴券");
                            holder.tysdkn_tv_choose_coupon_value_left.setVisibility(View.VISIBLE);
                            holder.tysdkn_tv_choose_coupon_value.setText(dataBean.getValue() + "");
                            break;
                        case 3://交易补贴
                            holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_blue_discount_bg);
                            holder.tysdkn_tv_choose_coupon_condition.setText("交易补贴券");
                            holder.tysdkn_tv_choose_coupon_value_left.setVisibility(View.VISIBLE);
                            holder.tysdkn_tv_choose_coupon_value.setText(dataBean.getValue() + "");
                            break;
                        case 4://积分券
                            holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_green_discount_bg);
                            holder.tysdkn_tv_choose_coupon_condition.setText("充值积分券");
                            holder.tysdkn_tv_choose_coupon_value_right.setVisibility(View.VISIBLE);
                            holder.tysdkn_tv_choose_coupon_value_right.setText("倍");
                            // Type 4 values are cut to int, so a value of 2.0 shows as "2", not
                            // "2.0".
                            holder.tysdkn_tv_choose_coupon_value.setText((int) dataBean.getValue() + "");
                            break;
                        case 5:
                            holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_blue_discount_bg);
                            holder.tysdkn_tv_choose_coupon_condition.setText("宇币抵扣券");
                            holder.tysdkn_tv_choose_coupon_value_left.setVisibility(View.VISIBLE);
                            holder.tysdkn_tv_choose_coupon_value.setText(dataBean.getValue() + "");
                            break;
                        case 6:
                            holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_blue_discount_bg);
                            holder.tysdkn_tv_choose_coupon_condition.setText("充值抵扣券");
                            holder.tysdkn_tv_choose_coupon_value_left.setVisibility(View.VISIBLE);
                            holder.tysdkn_tv_choose_coupon_value.setText(dataBean.getValue() + "");
                    }
                    // Checkbox state comes from checkList so only the single selected row looks
                    // checked.
                    holder.tysdkn_cb_choose_choose_coupon.setChecked((Boolean) checkList.get(position));//设置默认选中
                    holder.tysdkn_tv_choose_choose_coupon_name.setText(dataBean.getTitle());
                    holder.tysdkn_tv_choose_choose_coupon_desc.setText(dataBean.getContent());
                    // End time is expected as yyyy-MM-dd HH:mm:ss and shown as date only; if
                    // parsing fails, the exception is swallowed and the time text and badge keep
                    // their layout defaults.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat sdf2 = null;
                    try {
                        Date date1 = sdf1.parse(dataBean.getEnd_time());
                        sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        holder.tysdkn_tv_choose_choose_coupon_time.setText("有效期至: " + sdf2.format(date1));
                        long nowTimeLong = System.currentTimeMillis();
                        // Whole days left, cut by integer division: 2.9 days gives 2 and shows the
                        // badge, 3.5 days gives 3 and hides it; an expired coupon gives zero or a
                        // negative number and also shows it.
                        final long days = (date1.getTime() - nowTimeLong) / (24 * 60 * 60 * 1000);
                        if (days>=3) {
                            holder.tysdkn_discount_img_bg.setVisibility(View.INVISIBLE);
                        }else {
                            holder.tysdkn_discount_img_bg.setVisibility(View.VISIBLE);
                        }
                    } catch (java.text.ParseException e) {

                    } catch (Exception e) {

                    }
                    // A threshold above the amount greys the row, hides the checkbox and attaches
                    // no listener; for example, condition "100" with TYRCode.money 50 cannot be
                    // chosen. The condition string must parse as a float.
                    if (Float.parseFloat(dataBean.getCondition()) > TYRCode.money) {//使用门槛高于金额，不可用
                        holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount_unuse);
                        holder.tysdkn_cb_choose_choose_coupon.setVisibility(View.GONE);
                    } else if (unusedataBeans.contains(dataBean)) {
                        holder.tysdkn_rl_choose_coupon_bg.setBackgroundResource(Ry.drawable.tysdkn_recharge_icon_discount_unuse);
                        holder.tysdkn_cb_choose_choose_coupon.setVisibility(View.GONE);
                    } else {
                        // Only selectable rows get a listener, and it is set on the inner layout
                        // because the row itself is disabled.
                        holder.tysdkn_ll_choose_choose_coupon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks this row, sends the chosen coupon to listeners, then
                                // closes this screen.
                                checkPostion(position);
                                EventBus.getDefault().post(new MyCouponEvent(dataBeans.get(position - 1)));//发出通知
                                onBack();
                            }
                        });
                    }
            }
            return convertView;
        }

        // Holds the coupon row's views for binding; since rows are always inflated fresh, it is
        // only used within one getView call.
        class ViewHolder {
            RelativeLayout tysdkn_rl_choose_coupon_bg;
            TextView tysdkn_tv_choose_coupon_value;
            TextView tysdkn_tv_choose_coupon_value_left;
            TextView tysdkn_tv_choose_coupon_value_right;
            TextView tysdkn_tv_choose_coupon_condition;
            TextView tysdkn_tv_choose_choose_coupon_name;
            TextView tysdkn_tv_choose_choose_coupon_desc;
            TextView tysdkn_tv_choose_choose_coupon_time;
            CheckBox tysdkn_cb_choose_choose_coupon;
            LinearLayout tysdkn_ll_choose_choose_coupon;
            ImageView tysdkn_discount_img_bg;
        }
    };

    /**
     * Splits the raw list into groups, orders them and fills dataBeans. It must run once, after
     * tag and the raw list are set; the list stays hidden until it is done.
     */
    private void getCouponList() {
        tysdkn_pb_choose_coupon.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        tysdkn_pb_choose_coupon.setVisibility(View.GONE);
        if (myCouponListBeanDataBeans != null && myCouponListBeanDataBeans.size()>0) {
            for (MyCouponListBean.DataBean bean : myCouponListBeanDataBeans) {
                // Only coupons whose not_get is 0 are considered; others are dropped entirely.
                if (bean.getNot_get() == 0 ) {
                    // On the platform-currency top-up path, only type 5 coupons are listed, and
                    // they are usable when the threshold is at most TYRCode.money.
                    if (tag.equals(PayTyFragment.TAG) && bean.getType() == 5) {//宇币充值
                        if (Float.parseFloat(bean.getCondition()) <= TYRCode.money) {
                            usedataBeans.add(bean);
                        } else {
                            unusedataBeans.add(bean);
                        }
                    } else if (tag.equals(GamePayFragment.TAG) && bean.getType() != 5 && bean.getType() != 2
                            && bean.getType() != 3) {//游戏充值
                        if (Float.parseFloat(bean.getCondition()) <= TYRCode.money) {//可用
                            if (bean.getType() == 1) {//首充
                                // A first-charge coupon is usable only when TYRCode.scene is 1;
                                // otherwise it is listed as unusable.
                                if (TYRCode.scene == 1) {//首充
                                    fisrtUseBeans.add(bean);
                                } else {
                                    unusedataBeans.add(bean);
                                }
                            } else if (bean.getType() == 4) {
                                jifenBean.add(bean);
                            } else {
                                dikouBeans.add(bean);
                            }
                        } else {//不可用
                            unusedataBeans.add(bean);
                        }
                    }
                }
            }

            // Top-up ordering: usable coupons by value descending, then unusable ones by value
            // descending. For example, usable values 5 and 10 and unusable value 20 give 10, 5,
            // 20.
            if (tag.equals(PayTyFragment.TAG)) {
                //充值状态，资源排列 1,对可用排序之后（金额从大到小） ； 2,不可用之后（金额从大到小）；3,然后可用和不可用一起
                if (unusedataBeans != null && unusedataBeans.size() > 0) {
                    unusedataBeans = sortDataBean(unusedataBeans);
                }
                if (usedataBeans != null && usedataBeans.size() > 0) {
                    usedataBeans = sortDataBean(usedataBeans);
                }
                if (usedataBeans != null && usedataBeans.size() > 0) {
                    if (unusedataBeans != null && unusedataBeans.size() > 0) {
                        usedataBeans.addAll(unusedataBeans);
                        dataBeans = usedataBeans;
                    } else {
                        dataBeans = usedataBeans;
                    }
                } else {
                    dataBeans = unusedataBeans;
                }
            } else {
                //资源排列 1,首充券、充值抵扣券、充值积分券依次排在前面，各自金额从大到小 ； 2,不可用之后（金额从大到小）
                if (fisrtUseBeans != null && fisrtUseBeans.size() > 0) {
                    // From here on, usedataBeans is the same list object as fisrtUseBeans, so
                    // later addAll calls also grow that list.
                    usedataBeans = fisrtUseBeans;
                    usedataBeans = sortDataBean(usedataBeans);
                }
                // Game-pay ordering: first-charge, then deduction, then points coupons, each
                // sorted by value descending, with the sorted unusable coupons appended last.
                if (dikouBeans != null && dikouBeans.size() > 0) {
                    if (usedataBeans != null & usedataBeans.size() > 0) {
                        dikouBeans = sortDataBean(dikouBeans);
                        usedataBeans.addAll(dikouBeans);
                    } else {
                        usedataBeans = dikouBeans;
                        usedataBeans = sortDataBean(usedataBeans);
                    }
                }
                if (jifenBean != null && jifenBean.size() > 0) {
                    if (usedataBeans != null & usedataBeans.size() > 0) {
                        jifenBean = sortDataBean(jifenBean);
                        usedataBeans.addAll(jifenBean);
                    } else {
                        usedataBeans = jifenBean;
                        usedataBeans = sortDataBean(usedataBeans);
                    }
                }
                if (unusedataBeans != null && unusedataBeans.size() > 0) {
                    unusedataBeans = sortDataBean(unusedataBeans);
                    usedataBeans.addAll(unusedataBeans);
                }
                dataBeans = usedataBeans;

            }
            // With coupons present, checkList is built with row 0 checked, and then the
            // preselected coupon, if found, takes the check.
            if (dataBeans.size() > 0) {
                notifyData();
                switchDataBean();
            } else {
                tysdkn_tv_choose_coupon_title.setText("没有可用优惠券");
            }
            listView.setVisibility(View.VISIBLE);
        } else {
            tysdkn_tv_choose_coupon_title.setText("没有可用优惠券");
        }

    }

    /**
     * Sorts the given list in place, largest value first; the arguments are swapped in
     * Double.compare to get descending order. The same list is returned, and the cast holds
     * because every list passed in is one of this class's ArrayList fields.
     */
    private ArrayList<MyCouponListBean.DataBean> sortDataBean(List<MyCouponListBean.DataBean> data) {
        //金额从大到小排序
        Collections.sort(data, new Comparator<MyCouponListBean.DataBean>() {
            @Override
            public int compare(MyCouponListBean.DataBean lhs, MyCouponListBean.DataBean rhs) {
                return Double.compare(rhs.getValue(), lhs.getValue());
            }
        });
        return (ArrayList<MyCouponListBean.DataBean>) data;
    }

    /**
     * Finds the preselected coupon by id and checks its row; if it is absent or null, row 0 stays
     * checked from notifyData.
     */
    private void switchDataBean() {
        if (dataBean != null) {
            Log.d(TAG, dataBean.getId() + "----");
            for (int i = 0; i < dataBeans.size(); i++) {
                MyCouponListBean.DataBean dataBean1 = dataBeans.get(i);
                if (dataBean.getId() == dataBean1.getId()) {
                    checkPostion(i + 1);//+1 因为第一条是item_no_selection_discount
                    return;
                }
            }
        }
    }

    private void initView(View view) {
        // Without a tag argument the views are not bound and the list never gets its adapter.
        if (getArguments() == null || getArguments().getString("tag") == null) {
            return;
        }
        this.tag = getArguments().getString("tag");
        tysdkn_tv_choose_coupon_title = (TextView) view.findViewById(Ry.id.tysdkn_tv_choose_coupon_title);
        listView = (ListView) view.findViewById(Ry.id.tysdkn_lv_choose_discount);
        tysdkn_pb_choose_coupon = (ProgressBar) view.findViewById(Ry.id.tysdkn_progressbar);
        tysdkn_choose_discount_back = (ImageView) view.findViewById(Ry.id.tysdkn_choose_discount_back);

        tysdkn_choose_discount_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The adapter is attached before getCouponList, so its later notifyDataSetChanged calls
        // refresh this list.
        listView.setAdapter(baseAdapter);

        this.getCouponList();
    }

    /**
     * Appends one Boolean per row, true only for row 0. It does not clear checkList first, so it
     * is meant to be called once per data load.
     */
    private void notifyData() {
        for (int i = 0; i < dataBeans.size() + 1; i++) {
            if (i == 0) {
                checkList.add(true);
            } else {
                checkList.add(false);
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one row checked. It uses set, so checkList must already hold dataBeans.size()
     * + 1 entries from notifyData.
     */
    private void checkPostion(int position) {
        for (int i = 0; i < dataBeans.size() + 1; i++) {
            if (position == i) {
                checkList.set(i, true);
            } else {
                checkList.set(i, false);
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Stores only the tag; without a raw coupon list set later, getCouponList shows the
     * no-available-coupon title.
     */
    public static ChooseDiscountFragment newInstance(String tag, OnFragJumpListener onFragJumpListener) {

        Bundle args = new Bundle();
        args.putString("tag", tag);
        ChooseDiscountFragment fragment = new ChooseDiscountFragment(onFragJumpListener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also sets the coupon to preselect, which still needs a raw list to be shown.
     */
    public static ChooseDiscountFragment newInstance(String tag, OnFragJumpListener onFragJumpListener,
                                                     MyCouponListBean.DataBean dataBean) {

        Bundle args = new Bundle();
        args.putString("tag", tag);
        ChooseDiscountFragment fragment = new ChooseDiscountFragment(onFragJumpListener);
        fragment.setArguments(args);
        fragment.setDataBean(dataBean);
        return fragment;
    }

    /**
     * Sets everything getCouponList reads, so the list can be filled as soon as the view is
     * created.
     */
    public static ChooseDiscountFragment newInstance(String tag, OnFragJumpListener onFragJumpListener,
                                                     MyCouponListBean.DataBean dataBean, List<MyCouponListBean.DataBean> myCouponListBeanDataBeans) {

        Bundle args = new Bundle();
        args.putString("tag", tag);
        ChooseDiscountFragment fragment = new ChooseDiscountFragment(onFragJumpListener);
        fragment.setArguments(args);
        fragment.setDataBean(dataBean);
        fragment.setMyCouponListBeanDataBeans(myCouponListBeanDataBeans);
        return fragment;
    }


    public void setDataBean(MyCouponListBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public void setMyCouponListBeanDataBeans(List<MyCouponListBean.DataBean> myCouponListBeanDataBeans) {
        this.myCouponListBeanDataBeans = myCouponListBeanDataBeans;
    }

    /**
     * The jump listener goes to the base class; the lint suppression on the class covers this
     * non-default constructor.
     */
    public ChooseDiscountFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, then initView binds views and loads the coupons in the same
        // call.
        View view = inflater.inflate(Ry.layout.tysdkn_fragment_choose_discount, null, false);
        initView(view);
        return view;
    }

    /**
     * Orientation changes need no handling here.
     */
    @Override
    void onScreenOrientationChange(boolean orientation) {

    }

}
