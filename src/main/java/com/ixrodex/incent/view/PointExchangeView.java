/*
 * The payout screen contract: the presenter hands it options already grouped in a map keyed by
 * title, asks it to open the bind screen for one option, and reads the balance back through
 * getCoin.
 */
package com.ixrodex.incent.view;

import java.util.List;
import java.util.Map;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.view.base.BaseView;

/**
 * The payout options grouped by title, the balance, and where an option leads.
 */
public interface PointExchangeView extends BaseView {
    void showPaymentList(Map<String, List<PaymentModel>> grouped);
    void refreshUserInfo();
    void openExchangeBind(PaymentModel payment);
    int getCoin();
}
