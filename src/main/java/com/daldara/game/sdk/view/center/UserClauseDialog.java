/*
 * Shows the user clause page in a dialog. The constructor inflates the layout, sizes the window,
 * and loads the URL held by InitDataContainer into a WebView, so the page starts loading before
 * show is called. The close icon cancels the dialog.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;

public class UserClauseDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private ImageView ivCancel;
    private WebView clauseWebView;

    public UserClauseDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        mActivity = activity;

        initViews();
    }

    private void initViews() {
        View view = View.inflate(mActivity, UtilResources.getLayoutId("br_clause_web_view"), null);
        setContentView(view);

        // The window attributes are edited and then applied again with setAttributes. Width and
        // height are 400 and 380, each converted through UtilDPI.getInt.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = UtilDPI.getInt(mActivity, 400);
        lp.height = UtilDPI.getInt(mActivity, 380);

        this.getWindow().setAttributes(lp);
        ivCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
        ivCancel.setOnClickListener(this);

        clauseWebView = (WebView) findViewById(UtilResources.getId("br_clause_web_view"));
        clauseWebView.loadUrl(InitDataContainer.getInstance().getUserClauseUrl());
    }

    @Override
    public void onClick(View view) {
        if (view == ivCancel) {
            // Dialog.cancel dismisses the dialog and also fires any cancel listener registered on
            // it.
            this.cancel();
        }
    }

    /**
     * Only delegates to Dialog.show.
     */
    @Override
    public void show() {
        super.show();
    }
}
