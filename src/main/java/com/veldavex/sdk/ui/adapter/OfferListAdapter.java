/*
 * Feeds a list view with offers, inflating each row once and reusing it. A row shows the title,
 * the description, the reward formatted by formatAmount with the currency, and the image when the
 * offer has a URL. A tap on the row goes to the listener with that offer, and setOffers replaces
 * the whole list.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavex.sdk.R;
import com.veldavex.sdk.model.Offer;

import java.util.ArrayList;

/** The incentive wall's offers, each with its reward in the wall's currency. */
public class OfferListAdapter extends BaseAdapter {
    private final Context context;
    private final OfferListListener listener;
    private ArrayList<Offer> offers = new ArrayList<>();
    /**
     * Empty until setCurrency is called. That method does not refresh the list, so it must be
     * called before setOffers for the rows to show the currency.
     */
    private String currency = "";

    public interface OfferListListener {
        void onOfferClicked(Offer offer);
    }

    public OfferListAdapter(Context context, OfferListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOffers(ArrayList<Offer> offers) {
        // The list itself is kept rather than copied, and it must not be null since getCount reads
        // its size.
        this.offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return offers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ot_offer_item, parent, false);
        }
        final Offer offer = getItem(position);
        ((TextView) convertView.findViewById(R.id.offer_title)).setText(offer.getTitle());
        ((TextView) convertView.findViewById(R.id.offer_description)).setText(offer.getDescription());
        ((TextView) convertView.findViewById(R.id.offer_amount)).setText(
                context.getString(R.string.ot_amount, formatAmount(offer.getRewardAmount()), currency));
        ImageView image = convertView.findViewById(R.id.offer_image);
        if (!TextUtils.isEmpty(offer.getImageUrl())) {
            ImageLoader.getInstance().displayImage(offer.getImageUrl(), image);
        }
        // A new listener is set on every bind so that a recycled row opens the offer it now shows,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOfferClicked(offer);
            }
        });
        return convertView;
    }

    /** 120.0 reads "120", 2.5 reads "2.5". */
    static String formatAmount(double amount) {
        // Whole numbers are printed through long so that no trailing .0 appears.
        return amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }
}
