/*
 * Shows surveys in the same row layout as offers. Each row has the title, the survey's length in
 * minutes as the description and the reward formatted like offer rewards with the currency name. A
 * tap passes the survey to the listener.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.model.SurveyItem;

import java.util.ArrayList;

/** The survey wall's surveys, each with its length and its reward. */
public class SurveyAdapter extends ArrayAdapter<SurveyItem> {
    private final SurveyAdapterListener listener;
    private String currencyName = "";

    public interface SurveyAdapterListener {
        void onSurveyClick(SurveyItem item);
    }

    public SurveyAdapter(Context context, SurveyAdapterListener listener) {
        // Resource id 0 because getView inflates its own layout instead of using ArrayAdapter's.
        super(context, 0);
        this.listener = listener;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void addSurveys(ArrayList<SurveyItem> surveys) {
        // Appends to what is already shown and refreshes the list; nothing is cleared, so adding
        // the same surveys twice shows them twice.
        addAll(surveys);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ot_offer_item, parent, false);
        }
        final SurveyItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.offer_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.offer_description)).setText(
                getContext().getString(R.string.ot_survey_minutes, item.getMinutes()));
        ((TextView) convertView.findViewById(R.id.offer_amount)).setText(getContext().getString(
                R.string.ot_amount, OfferListAdapter.formatAmount(item.getAmount()), currencyName));
        // Set on every bind so that a reused row reports the survey it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSurveyClick(item);
            }
        });
        return convertView;
    }
}
