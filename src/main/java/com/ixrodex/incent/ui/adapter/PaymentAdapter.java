/*
 * Feeds a PinnedSectionListView from a mixed list of String section titles and PaymentModel
 * exchange options. Strings are view type 0 and render as styled header TextViews that
 * isItemViewTypePinned keeps pinned. Every other entry is type 1 and renders an inflated row with
 * a coloured title-and-amount line, a coin line, and an icon loaded through Universal Image
 * Loader. Entries are added one at a time with add and removed all at once with clear; neither
 * call notifies observers.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.PaymentModel;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.ui.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Object> items;

    public PaymentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }


    public void clear() {
        items.clear();
    }

    /**
     * Accepts a String, shown as a header, or a PaymentModel, shown as a row; the order of the
     * calls is the display order.
     */
    public void add(Object object) {
        items.add(object);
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
        // Every row reports id 0; BaseAdapter leaves stable ids off by default, so the list does
        // not rely on these ids.
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        // Matches the two values 0 and 1 from getItemViewType, so each kind of view is recycled
        // only into rows of its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof String) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View ret = convertView;
        if (ret == null) {
            // A header is a plain TextView sized in code: full width, height from
            // default_list_title_height, text size in raw pixels, and 8 dp of left padding.
            if (type == 0) {
                ret = (View) new TextView(context);
                AbsListView.LayoutParams LayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.default_list_title_height));
                ((TextView) ret).setLayoutParams(LayoutParams);
                ((TextView) ret).setBackgroundColor(Color.parseColor("#dddae7"));
                ((TextView) ret).setTextColor(Color.parseColor("#6b6a83"));
                ((TextView) ret).setGravity(Gravity.CENTER_VERTICAL);
                ((TextView) ret).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.default_normal_text_size));
                ((TextView) ret).setPadding(CommonUtils.dpToPx(context, 8), 0, 0, 0);
            } else {
                ret = inflater.inflate(R.layout.layout_exchange_list_item, null);
            }
        }

        // A recycled view of type 0 is always a TextView, because the list hands back convertView
        // only for the same view type.
        if (type == 0) {
            ((TextView) ret).setText(items.get(position).toString());
        } else {
            PaymentHolder holder = getHolder(ret, position);
            PaymentModel item = (PaymentModel) getItem(position);

            // Text is the title, a tab, then symbol plus amount. For example, title "Gift", symbol
            // "$" and money 5 give "Gift\t$5", and the span colours "$5". The colour starts at the
            // symbol after the title and the tab, even when the title contains it.
            SpannableString newItem = new SpannableString(item.getTitle() + "\t" + item.getCurrency_symbol() + item.getMoney());
            newItem.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.default_task_text_color_yellow)),
                    (item.getTitle() + "\t").length(), newItem.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.moneyView.setText(newItem);
            // The coin count is appended directly after the exchange_point string.
            holder.pointView.setText(context.getString(R.string.exchange_point) + item.getCoin());

            // Loads the icon URL into the row asynchronously, caching it in memory and on disk and
            // applying EXIF orientation.
            ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconView,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .build()
            );
        }

        return ret;
    }

    private PaymentHolder getHolder(View view, int position) {
        PaymentHolder holder = (PaymentHolder) view.getTag();
        if (holder == null) {
            holder = new PaymentHolder(view, position);
            view.setTag(holder);
        }
        // Refreshed on each bind, because the holder stays attached to the recycled view.
        holder.position = position;
        return holder;
    }


    private class PaymentHolder {

        private ImageView iconView;
        private TextView moneyView;
        private TextView pointView;
        private int position;

        public PaymentHolder(View view, int index) {
            iconView = (ImageView) view.findViewById(R.id.exchange_icon);
            moneyView = (TextView) view.findViewById(R.id.exchange_money);
            pointView = (TextView) view.findViewById(R.id.exchange_point);
            position = index;
        }

    }

    /**
     * Only header rows, view type 0, are pinned.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }
}
