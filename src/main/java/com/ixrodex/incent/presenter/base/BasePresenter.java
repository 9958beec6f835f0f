/*
 * Holds a typed view and one Rx subscription for its subclasses, and turns request callbacks into
 * loading, hide and toast calls on that view. Subclasses assign each request's Subscription to the
 * field so that stop can cancel it, and only the last assigned one is kept. Each error is mapped
 * to a readable message, which is shown after loading is hidden.
 */
package com.ixrodex.incent.presenter.base;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.callback.Callback;
import com.ixrodex.incent.network.exception.ApiException;
import com.ixrodex.incent.network.exception.NetworkException;
import com.ixrodex.incent.network.exception.NoNetworkException;
import com.ixrodex.incent.view.base.BaseView;

import rx.Subscription;

public class BasePresenter<T extends BaseView, E> implements Callback<E>, Lifecycle {
    protected Subscription subscription;
    protected T view;

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Skips cancelling when no request was ever stored or the stored one has already ended.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    public void attachView(BaseView view) {
        // The cast is unchecked, so a view that does not match T is only caught where a subclass
        // uses it as T.
        this.view = (T) view;
    }

    public BasePresenter(T view) {
        attachView(view);
    }

    /**
     * The start of a request shows loading, while success and error use hideLoading.
     */
    @Override
    public void onComplete() {
        view.showLoading();
    }

    @Override
    public void onSuccess(E t) {
        view.hideLoading();
    }

    public void showError(String msg) {
        view.hideLoading();
        view.showToast(msg);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            showError(((ApiException) e).getErrorMessage());
        } else if (e instanceof NoNetworkException) {
            showError(IncentApp.getContext().getResources().getString(R.string.no_network_tips));
        } else if (e instanceof NetworkException) {
            showError(IncentApp.getContext().getResources().getString(R.string.network_exception_tips));
        } else {
            showError(e.toString());
        }
    }

    public String getString(int id) {
        return IncentApp.getContext().getResources().getString(id);
    }
}
