package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface DownloadCallback extends Lifecycle {
    void submitTaskComplete();
    /**
     * Saves the profile fields that are given; a null field or a gender of 0 stays as it is.
     */
    void commitUserInfo(String email, String nickname, int gender, String countryCode);
}
