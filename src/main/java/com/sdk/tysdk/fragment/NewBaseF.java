package com.sdk.tysdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.Ry;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the SDK's pages: registered with the event bus while alive (when it has @Subscribe
 * methods), and handed the container (OnFragJumpListener) through the constructor.
 */
public abstract class NewBaseF extends Fragment {
    protected OnFragJumpListener onFragJumpListener;

    public NewBaseF(OnFragJumpListener onFragJumpListener) {
        this.onFragJumpListener = onFragJumpListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // a page without @Subscribe methods hears no events
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onScreenOrientationChange(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /** Shows fragment over this page (null: the container builds the page named by tag from data). */
    public void onJump(Fragment fragment, String tag, String data) {
        if (onFragJumpListener != null) {
            onFragJumpListener.onJump(fragment, tag, data);
        }
    }

    public void onBack() {
        if (onFragJumpListener != null) {
            onFragJumpListener.onBack();
        }
    }

    public void show(String msg) {
        AppUtils.show(getActivity(), msg);
    }

    abstract void onScreenOrientationChange(boolean isLand);

    /** A plain page (tysdkn_page): a back link and the title on top, the body below. */
    protected View page(String title, View body) {
        View root = LayoutInflater.from(getContext()).inflate(Ry.layout.tysdkn_page, null, false);
        ((TextView) root.findViewById(Ry.id.tysdkn_page_title)).setText(title);
        root.findViewById(Ry.id.tysdkn_page_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
        if (body != null) {
            ((ViewGroup) root.findViewById(Ry.id.tysdkn_page_body)).addView(body);
        }
        return root;
    }

    /** A plain page listing the rows of one user-centre list (NetHandler.getList's kind). */
    protected View listPage(String title, String kind) {
        final ListView list = new ListView(getContext());
        NetHandler.getList(kind, new NewNetCallBack<List<String>>() {
            public void onSuccess(List<String> rows) {
                list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
            }

            public void onFail(OnetError error) {
                show(error.getMsg());
            }
        });
        return page(title, list);
    }
}
