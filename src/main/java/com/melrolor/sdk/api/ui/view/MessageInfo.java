package com.melrolor.sdk.api.ui.view;

/**
 * Texts of a RetryDialog: title, message and the two buttons.
 */
public class MessageInfo {
    /**
     * Package-private so RetryDialog, in the same package, reads the texts without getters.
     */
    final String title;
    final String message;
    final String negative;
    final String positive;

    /**
     * Each text is passed on to the dialog exactly as given.
     */
    public MessageInfo(String title, String message, String negative, String positive) {
        this.title = title;
        this.message = message;
        this.negative = negative;
        this.positive = positive;
    }
}
