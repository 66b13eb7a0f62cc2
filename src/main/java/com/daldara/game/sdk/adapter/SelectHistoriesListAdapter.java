/*
 * Feeds a list view with saved login histories, showing each account name and, when isRemove is
 * set, a delete control on each row. Rows are reused through a ViewHolder kept in the view tag.
 * Clicking delete removes the entry from the list passed to the constructor (the same list, not a
 * copy) and refreshes the list view. It then deletes the stored history by its id through
 * LoginHistoryService.
 */
package com.daldara.game.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.List;

/**
 * 登录帐户历史列表适配器
 */
public class SelectHistoriesListAdapter extends BaseAdapter {
    private List<LoginHistory> contentList;
    private Context context;
    /**
     * Set once in the constructor. It is read only when a row is first inflated, which is enough
     * because it never changes.
     */
    private boolean isRemove;

    public SelectHistoriesListAdapter(Context context, List<LoginHistory> contentList, boolean isRemove) {
        this.context = context;
        this.contentList = contentList;
        this.isRemove = isRemove;
    }

    public int getCount() {
        // A null list is shown as empty; getItem and getView index the list directly.
        return contentList == null ? 0 : contentList.size();
    }

    public Object getItem(int position) {
        return contentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        LoginHistory loginHistory = contentList.get(position);
        if (convertView == null) {
            view = View.inflate(context, UtilResources.getLayoutId("ll_select_account_item"), null);
            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(UtilResources.getId("ll_name"));
            holder.layDelete = (LinearLayout) view.findViewById(UtilResources.getId("ll_delete"));
            if (isRemove) {
                holder.layDelete.setVisibility(View.VISIBLE);
            } else {
                holder.layDelete.setVisibility(View.GONE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.txtName.setText(loginHistory.getAccount());

        // A new listener is attached on every bind, so a reused row acts on the item it currently
        // shows, not the one it was inflated for.
        holder.layDelete.setOnClickListener(new DeleteClick(loginHistory, position));
        return view;
    }

    private class DeleteClick implements View.OnClickListener {
        private LoginHistory loginHistory;
        private int position;

        public DeleteClick(LoginHistory loginHistory, int position) {
            this.position = position;
            this.loginHistory = loginHistory;
        }

        @Override
        public void onClick(View v) {
            // Removes by the position captured at bind time. notifyDataSetChanged then rebinds the
            // rows, so each one gets its new position.
            contentList.remove(position);
            notifyDataSetChanged();
            LoginHistoryService loginHistoryService = new LoginHistoryService(context);
            loginHistoryService.delete(loginHistory.getHistoryId());//删除登陆历史
        }
    }

    static class ViewHolder {
        TextView txtName;
        LinearLayout layDelete;
    }
}
