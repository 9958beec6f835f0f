/*
 * Declares payment submission: it passes the chosen payment model together with the nickname, real
 * name, contact and payment code.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.presenter.base.Lifecycle;

public interface PaymentCallback extends Lifecycle {
    void submitPayment(PaymentModel paymentModel, String nickName, String realName, String contact,
            String paypalCode);
}
