/*
 * Reports a channel call to the game: a Bundle on success, otherwise a code and a message.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
