/*
 * Checks the payout account and name fields for a point exchange and sends the exchange through a
 * lazily created interactor. On success it updates the shared coin balance, logs an analytics
 * event and closes the view. submitPayment stores the exchange id and account in fields before the
 * request, so that onSuccess, which gets only the result, can log them. A second submit before the
 * first result overwrites them.
 */
package com.ixrodex.incent.presenter2;

import android.text.TextUtils;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.batch.AnalyticsEvent;
import com.ixrodex.incent.batch.EventBatcher;
import com.ixrodex.incent.interactor.PointExchangeBindInteractor;
import com.ixrodex.incent.interactor.impl.PointExchangeBindInteractorImpl;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.model.PointExchangeResult;
import com.ixrodex.incent.presenter.PaymentCallback;
import com.ixrodex.incent.presenter.base.BasePresenter;
import com.ixrodex.incent.task.PointsManager;
import com.ixrodex.incent.view.ExchangePaymentBindView;

public class PointExchangeBindPresenter extends BasePresenter<ExchangePaymentBindView, PointExchangeResult> implements PaymentCallback {

    private PointExchangeBindInteractor bindInteractor;

    public PointExchangeBindPresenter(ExchangePaymentBindView view) {
        super(view);
    }

    /**
     * Creates the interactor on first use and reuses it for later submits.
     */
    public PointExchangeBindInteractor getBindInteractor() {
        if (bindInteractor == null) {
            bindInteractor = new PointExchangeBindInteractorImpl();
        }
        return bindInteractor;
    }

    private String exchangeId;
    private String account;

    @Override
    public void onSuccess(PointExchangeResult model) {
        super.onSuccess(model);
        // The remaining balance from the server replaces the locally held coin count rather than
        // being subtracted from it: a remain of 120 sets the count to 120.
        PointsManager.getInstance().setCoin(model.getRemain());
        EventBatcher.getInstance().queueEvent(new AnalyticsEvent("exchange-point", exchangeId, account));

        view.showToast(R.string.text_exchange_success);
        view.closeOnSuccess();
    }

    @Override
    public void submitPayment(PaymentModel paymentModel, String account, String firstName, String middleName, String lastName) {
        // Checks run in order and stop at the first failure with its hint: account, then first
        // name, then last name. The middle name is never checked.
        if(TextUtils.isEmpty(account)) {
            view.showToast(R.string.payment_bind_account_hint);
            return;
        }

        if(TextUtils.isEmpty(firstName)) {
            // Display mode "1" asks for a single name, so its hint wording differs; every other
            // mode uses the first-name hint.
            if("1".equals(paymentModel.getDisplay_mode())) {
                view.showToast(R.string.payment_bind_name_hint);
            }
            else {
                view.showToast(R.string.payment_bind_first_name_hint);
            }

            return;
        }

        // Last name is required only in display mode "2"; in other modes an empty last name is
        // sent as is.
        if(TextUtils.isEmpty(lastName)) {
            if("2".equals(paymentModel.getDisplay_mode())) {
                view.showToast(R.string.payment_bind_last_name_hint);
                return;
            }
        }

        this.exchangeId = paymentModel.getId();
        this.account = account;
        // The coin price becomes text by string concatenation, so 500 is sent as "500".
        EventBatcher.getInstance().queueEvent(new AnalyticsEvent("exchange-point", paymentModel.getId(), ""+paymentModel.getCoin(), paymentModel.getTitle()));
        getBindInteractor().exchangePoint(IncentApp.getAppId(), paymentModel.getId(), paymentModel.getType(),
                account, firstName, middleName, lastName, this);
    }
}
