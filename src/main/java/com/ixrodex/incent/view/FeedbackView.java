/*
 * The feedback screen contract: showEmail fills in an address, and onFeedbackSuccess follows a
 * sent message.
 */
package com.ixrodex.incent.view;

import com.ixrodex.incent.view.base.BaseView;

/**
 * The feedback form: its email prefilled, closed with thanks once sent.
 */
public interface FeedbackView extends BaseView {
    void showEmail(String email);
    void onFeedbackSuccess();
}
