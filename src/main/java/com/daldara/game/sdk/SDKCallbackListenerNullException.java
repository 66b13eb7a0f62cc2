/*
 * A checked exception with the four standard Exception constructors and no fields of its own, so
 * callers can tell it apart only by its class and its message.
 */
package com.daldara.game.sdk;

/**
 * sdk 回调接口异常
 */
public class SDKCallbackListenerNullException extends Exception {
    public SDKCallbackListenerNullException() {
    }

    public SDKCallbackListenerNullException(String message) {
        super(message);
    }

    public SDKCallbackListenerNullException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDKCallbackListenerNullException(Throwable cause) {
        super(cause);
    }
}
