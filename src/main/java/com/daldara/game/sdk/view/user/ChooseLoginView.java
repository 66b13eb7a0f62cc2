package com.daldara.game.sdk.view.user;

/**
 * Holder of the login-type click listener used by the view.user login views. It has no screen of
 * its own: the login type chooser is LoginHomeDialog, which implements
 * {@link com.daldara.game.sdk.view.center.OnLoginTypeListener}, the same interface under another
 * name.
 */
public final class ChooseLoginView {

    private ChooseLoginView() {
    }

    /**
     * loginType: 1 one-key register, 2 phone, 3 user login, 4 user name register.
     */
    public interface OnLoginClickListener {
        void onLoginClickListener(int loginType);
    }
}
