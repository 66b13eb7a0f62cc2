/*
 * Feeds the user-centre grid from the init reply held in the static TYAppService.sNewInitSdkBean.
 * The list is read again on every call, so a newer init reply shows on the next refresh. Each cell
 * is a centred TextView holding the item's title.
 */
package com.sdk.tysdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.tysdk.bean.NewMainItemBean;
import com.sdk.tysdk.ui.TYAppService;

import java.util.Collections;
import java.util.List;

/** The user-centre grid: the init reply's new_main_item, in its order (the page indexes it by position). */
public class MineItemAdapter extends BaseAdapter {
    private final Context context;

    public MineItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when init has not answered or sent no items, so getCount is 0 rather
     * than throwing.
     */
    private List<NewMainItemBean> items() {
        if (TYAppService.sNewInitSdkBean == null || TYAppService.sNewInitSdkBean.new_main_item == null) {
            return Collections.emptyList();
        }
        return TYAppService.sNewInitSdkBean.new_main_item;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public NewMainItemBean getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell only when it is a TextView; any other view is replaced with a
        // new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 24, 8, 24);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
