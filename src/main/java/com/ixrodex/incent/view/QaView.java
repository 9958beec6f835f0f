/*
 * A screen contract adding one call to BaseView, which gets the whole list of questions and
 * answers at once.
 */
package com.ixrodex.incent.view;

import java.util.List;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.view.base.BaseView;

/**
 * A screen that gets the Q&A list.
 */
public interface QaView extends BaseView {
    void showQaList(List<QaModel> qas);
}
