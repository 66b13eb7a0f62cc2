package com.daldara.game.sdk.widget.listener;

/**
 * Asked by SdkDialog when Back is pressed: true means the current view handles Back itself (the
 * dialog stays), false lets the dialog cancel.
 */
public interface LoginDialogBackListener {
    boolean isBackView();
}
