package com.ixrodex.incent.presenter;

import com.ixrodex.incent.presenter.base.Lifecycle;

public interface DownloadCallback extends Lifecycle {
    void onStart();
    /**
     * Progress arrives as text alongside the integer total for the given url and path.
     */
    void onProgress(String url, String path, int total, String progress);
}
