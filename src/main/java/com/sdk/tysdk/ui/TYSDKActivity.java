package com.sdk.tysdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.sdk.tysdk.TYSDKManager;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.event.AutoLoginEvent;
import com.sdk.tysdk.event.FinishSDkEvent;
import com.sdk.tysdk.event.ForgetPassEvent;
import com.sdk.tysdk.event.SwitchUserEvent;
import com.sdk.tysdk.fragment.AddIDFragment;
import com.sdk.tysdk.fragment.GamePayFragment;
import com.sdk.tysdk.fragment.MineFragment;
import com.sdk.tysdk.fragment.WebViewFragment;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.MineFragActionListener;
import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.utils.Ry;
import com.sdk.tysdk.utils.UserStatasUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screen over the game: the user centre (MineFragment) or the pay page
 * (GamePayFragment). Pages are stacked: a jump adds the new page and hides the one below (which
 * stays alive and subscribed), back removes the top page and shows the one below; with none left
 * the screen closes.
 */
public class TYSDKActivity extends FragmentActivity implements OnFragJumpListener, MineFragActionListener {
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_PARAM = "param";
    public static final String PAGE_MINE = "mine";
    public static final String PAGE_PAY = "pay";
    /** The page where a user who forgot the 宇币 pay password resets it. */
    public static final String URL_FORGET_PAY_PASS = NetHandler.BASE_URL + "/page/forget_paypass";

    private final List<Fragment> stack = new ArrayList<>();
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages take their listeners in their constructors and cannot be re-created by the
        // system, so no saved state is restored (the manifest keeps rotation from re-creating).
        super.onCreate(null);
        Ry.init(this);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        EventBus.getDefault().register(this);
        if (PAGE_PAY.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            TYPayParam param = (TYPayParam) getIntent().getSerializableExtra(EXTRA_PARAM);
            onJump(GamePayFragment.newInstance(param, this), GamePayFragment.TAG, "");
        } else {
            onJump(MineFragment.newInstance(this, this), MineFragment.TAG, "");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onJump(Fragment fragment, String tag, String data) {
        if (fragment == null) {
            fragment = byTag(tag, data);
            if (fragment == null) {
                return;
            }
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) {
            t.hide(stack.get(stack.size() - 1));
        }
        t.add(containerId, fragment, tag);
        t.commitNowAllowingStateLoss();
        stack.add(fragment);
    }

    /** The pages a caller names only by tag: the sub-accounts, or a web page from {"title","url"}. */
    private Fragment byTag(String tag, String data) {
        if (AddIDFragment.TAG.equals(tag)) {
            return AddIDFragment.newInstance(this);
        }
        if (WebViewFragment.TAG.equals(tag)) {
            try {
                JSONObject o = new JSONObject(data);
                return WebViewFragment.newInstance(o.optString("url"), o.optString("title"), this);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void onBack() {
        if (stack.isEmpty()) {
            finish();
            return;
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.remove(stack.remove(stack.size() - 1));
        if (!stack.isEmpty()) {
            t.show(stack.get(stack.size() - 1));
        }
        t.commitNowAllowingStateLoss();
        if (stack.isEmpty()) {
            finish();
        }
    }

    /** Back on the pay page cancels the payment, as its 返回 does; on any other page it goes back. */
    @Override
    public void onBackPressed() {
        if (!stack.isEmpty() && stack.get(stack.size() - 1) instanceof GamePayFragment) {
            stack.get(stack.size() - 1).getView().findViewById(Ry.id.tysdkn_game_pay_back).performClick();
            return;
        }
        onBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishSDkEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForgetPassEvent event) {
        onJump(WebViewFragment.newInstance(URL_FORGET_PAY_PASS, "忘记支付密码", this), WebViewFragment.TAG, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoLoginEvent event) {
        PreferencesUtils.setisShowQuikLogin(this, event.isAutoLogin);
    }

    /** Switch account: the session ends, the screen closes and the game is told. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchUserEvent event) {
        UserStatasUtils.logout(this);
        NetHandler.Logout(null);
        finish();
        if (TYSDKManager.sSwitchUserCallBack != null) {
            TYSDKManager.sSwitchUserCallBack.onSwitchUser();
        }
        if (TYSDKManager.accountCallBack != null) {
            TYSDKManager.accountCallBack.onSwitchAccount();
        }
    }
}
