package com.mirelor.schoolrider.util.eventbug;

/**
 * An EventBus message: a plain string telling subscribers what changed, for example
 * "update_order_take" or "accountTypeCheck".
 */
public class MessageWrap {

    public final String message;

    private MessageWrap(String message) {
        this.message = message;
    }

    /**
     * Wraps the message in a new instance, ready for EventBus.getDefault().post(..).
     */
    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }
}
