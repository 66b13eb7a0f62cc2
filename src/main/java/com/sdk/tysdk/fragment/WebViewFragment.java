/*
 * Shows a web page of the SDK under a title. newInstance stores the url and title in the
 * fragment's arguments. onCreateView reads them back, builds the web view with
 * Dialogs.tokenWebView from the url and the current token, and wraps it in a titled page.
 */
package com.sdk.tysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.tysdk.interfaces.OnFragJumpListener;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.Dialogs;

/** A web page of the SDK under its title, opened with the user's token. */
@SuppressLint("ValidFragment")
public class WebViewFragment extends NewBaseF {
    public static final String TAG = "WebViewFragment";

    public WebViewFragment(OnFragJumpListener onFragJumpListener) {
        super(onFragJumpListener);
    }

    public static WebViewFragment newInstance(String url, String title, OnFragJumpListener onFragJumpListener) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        WebViewFragment fragment = new WebViewFragment(onFragJumpListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The token is read each time the view is created, so a view made after a new login gets
        // the new token.
        return page(getArguments().getString("title"),
                Dialogs.tokenWebView(getContext(), getArguments().getString("url"), TYAppService.token));
    }

    @Override
    void onScreenOrientationChange(boolean isLand) {
    }
}
