/*
 * Declares one call that shows a given payment model, plus lifecycle start and stop.
 */
package com.ixrodex.incent.presenter;

import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.presenter.base.Lifecycle;

public interface PaymentModelCallback extends Lifecycle {
    void showPaymentModel(PaymentModel model);
}
