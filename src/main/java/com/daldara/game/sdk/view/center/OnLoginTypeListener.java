package com.daldara.game.sdk.view.center;

import com.daldara.game.sdk.view.user.ChooseLoginView;

/**
 * Switches the login dialog to another screen. loginType is one of LoginHomeDialog.LOGIN_TYPE_*
 * (1 one-key register, 2 phone, 3 user login, 4 user name register). It is the same interface as
 * ChooseLoginView.OnLoginClickListener, so one implementation serves both login view sets.
 */
public interface OnLoginTypeListener extends ChooseLoginView.OnLoginClickListener {
}
