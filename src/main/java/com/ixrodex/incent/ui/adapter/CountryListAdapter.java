/*
 * Feeds a PinnedSectionListView from one flat list that mixes String section titles with
 * CountryItem rows. getItemViewType gives a String type 0 and anything else type 1. getView builds
 * a styled TextView header for type 0 and inflates a country row for type 1, and
 * isItemViewTypePinned keeps the type 0 headers pinned. Country rows cache their TextView in a
 * CountryHolder kept in the view's tag, so recycled views skip the lookup.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.ui.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Object> items;

    public CountryListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    /**
     * Appends the entries in the given order, which is also the display order; observers are not
     * notified here.
     */
    public void addItems(List<Object> list) {
        items.addAll(list);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, 0 and 1, because the list recycles
        // views separately for each type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (items.get(position) instanceof String) ? 0 : 1;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View ret = convertView;
        if (ret == null) {
            // Headers are built in code: full width, height from default_list_title_height, text
            // size in raw pixels from default_normal_text_size, and 8 dp of left padding.
            if (type == 0) {
                ret = (View) new TextView(context);
                AbsListView.LayoutParams LayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.default_list_title_height));
                ((TextView) ret).setLayoutParams(LayoutParams);
                ((TextView) ret).setBackgroundColor(Color.parseColor("#dddae7"));
                ((TextView) ret).setTextColor(Color.parseColor("#6b6a83"));
                ((TextView) ret).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.default_normal_text_size));
                ((TextView) ret).setGravity(Gravity.CENTER_VERTICAL);
                ((TextView) ret).setPadding(CommonUtils.dpToPx(context, 8), 0, 0, 0);
            } else {
                ret = inflater.inflate(R.layout.layout_country_list_item, null);
            }
        }

        if (type == 0) {
            ((TextView) ret).setText(items.get(position).toString());
        } else {
            CountryHolder holder = getHolder(ret, position);
            CountryItem item = (CountryItem) getItem(position);
            try {
                // resId is a string resource; if it cannot be resolved, the error is logged with
                // the item's name and the row keeps whatever text it already had.
                holder.nameView.setText(item.resId);
            } catch (Resources.NotFoundException e) {
                Log.e("IncentApp", "Resources [" + item.name + "] NotFoundException");
            }
        }

        return ret;
    }

    private CountryHolder getHolder(View view, int position) {
        CountryHolder holder = (CountryHolder) view.getTag();
        if (holder == null) {
            holder = new CountryHolder(view, position);
            view.setTag(holder);
        }
        // Refreshed on every bind, because a recycled view's holder still carries the position it
        // was created for.
        holder.position = position;
        return holder;
    }


    private class CountryHolder {
        private TextView nameView;
        private int position;

        public CountryHolder(View view, int index) {
            nameView = (TextView) view.findViewById(R.id.country);
            position = index;
        }
    }


    public static class CountryItem {
        public String name;
        public int resId;

        public CountryItem(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }

        @Override
        public String toString() {
            // A positive resId is resolved through the application context's resources; zero or a
            // negative value falls back to Object.toString().
            if (resId > 0) {
                return IncentApp.getContext().getResources().getString(resId);
            }
            return super.toString();
        }

        @Override
        public boolean equals(Object obj) {
            // Two CountryItems are equal when their names match, whatever their resIds, so new
            // CountryItem("US", 1) equals new CountryItem("US", 2); any other object is compared
            // by identity.
            if (obj instanceof CountryItem) {
                String countryName = ((CountryItem) obj).name;
                return name.equals(countryName);
            }
            return super.equals(obj);
        }
    }


}
