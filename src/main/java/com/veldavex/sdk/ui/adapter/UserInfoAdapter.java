/*
 * Lists the user's history entries with name, date and amount in the currency. The missing-reward
 * button shows only when the adapter was made for the offer wall. It opens MissingActivity with
 * the currency, the entry's offer id and name, and the session's user id.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.model.UserInfoItem;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.ui.activity.MissingActivity;

import java.util.ArrayList;

/**
 * The user's entries. On the offer wall's history each entry offers the missing-reward form for
 * its offer.
 */
public class UserInfoAdapter extends ArrayAdapter<UserInfoItem> {
    private final AdFormat toolType;
    private String currency = "";

    public UserInfoAdapter(Context context, AdFormat toolType) {
        super(context, 0);
        this.toolType = toolType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItems(ArrayList<UserInfoItem> items) {
        // Replaces rather than appends: the list is cleared first, so each call shows only the
        // entries passed in.
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ot_user_info_item, parent, false);
        }
        final UserInfoItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getOfferName());
        ((TextView) convertView.findViewById(R.id.item_date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.item_amount)).setText(getContext().getString(
                R.string.ot_amount, OfferListAdapter.formatAmount(item.getAmount()), currency));
        View missing = convertView.findViewById(R.id.item_missing);
        // Set for every row because rows are reused, and other formats hide the button.
        missing.setVisibility(toolType == AdFormat.OFFER_WALL ? View.VISIBLE : View.GONE);
        missing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currency is the field as it stands at tap time, so a setCurrency made after
                // binding is the value passed.
                MissingActivity.start(getContext(), currency, item.getOfferId(), item.getOfferName(),
                        SdkSession.getInstance().getUserId());
            }
        });
        return convertView;
    }
}
