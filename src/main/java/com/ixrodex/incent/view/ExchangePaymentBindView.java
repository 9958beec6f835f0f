/*
 * The screen contract for binding a payout account, adding to BaseView only the call that closes
 * it.
 */
package com.ixrodex.incent.view;

import com.ixrodex.incent.view.base.BaseView;

/**
 * The bind-and-exchange form, closed once the exchange succeeds.
 */
public interface ExchangePaymentBindView extends BaseView {
    void closeOnSuccess();
}
