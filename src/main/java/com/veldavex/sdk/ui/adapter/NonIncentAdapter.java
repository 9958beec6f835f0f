/*
 * Reuses the incentive wall's rows and hides the reward amount on every row it returns.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldavex.sdk.R;

/** The non-incent wall's offers: shown as on the incentive wall, without a reward. */
public class NonIncentAdapter extends OfferListAdapter {

    public interface NonIncentAdapterListener extends OfferListListener {
    }

    public NonIncentAdapter(Context context, NonIncentAdapterListener listener) {
        super(context, listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Hidden each time because the row may be a recycled one; the parent has still set the
        // amount text before this runs.
        view.findViewById(R.id.offer_amount).setVisibility(View.GONE);
        return view;
    }
}
