package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface CodeCallback extends Lifecycle {
    /**
     * Takes the email to answer, the title and the content of the feedback.
     */
    void submitFeedback(String email, String title, String content);
}
