package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface CodeCallback extends Lifecycle {
    /**
     * Takes the phone number, the code and a tag naming the request.
     */
    void submitCode(String phone, String code, String requestTag);
}
