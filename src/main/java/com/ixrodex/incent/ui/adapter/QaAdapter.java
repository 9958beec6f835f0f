/*
 * Lists question-and-answer entries by title, replacing the whole list on each update. Whether
 * each row's title is bold comes from a boolean in the private "qa" shared preferences, so the
 * style depends on stored state that this adapter only reads, not on the model.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.QaModel;

import java.util.ArrayList;
import java.util.List;

public class QaAdapter extends BaseAdapter {

    private List<QaModel> qas;
    private LayoutInflater inflater;
    private Context context;

    public QaAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        qas = new ArrayList<QaModel>();
    }

    /**
     * Clears before adding, so the adapter holds exactly the given list; it does not notify the
     * list view itself.
     */
    public void replaceQas(List<QaModel> qas) {
        this.qas.clear();
        this.qas.addAll(qas);
    }

    @Override
    public int getCount() {
        return qas.size();
    }

    @Override
    public Object getItem(int i) {
        return getQa(i);
    }

    public QaModel getQa(int position) {
        return qas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows use the country list item layout, and the title goes into its country text
            // view.
            view = inflater.inflate(R.layout.layout_country_list_item, null);
        }
        QaViewHolder holder = getViewHolder(view, i);
        QaModel qa = getQa(i);
        holder.titleView.setText(qa.getTitle());

        /** The title is drawn bold when the flag stored under its update time is false */
        SharedPreferences preferences = context.getSharedPreferences("qa", Context.MODE_PRIVATE);
        // The key is the entry's update time turned into a string, so 1500 gives "1500"; a missing
        // key reads as true, which keeps the title at normal weight.
        boolean firstEnter = preferences.getBoolean("" + qa.getUpdated_at(), true);
        if (!firstEnter) {
            // Both branches set the flag explicitly because a recycled row may still carry bold
            // text from another entry.
            holder.titleView.getPaint().setFakeBoldText(true);
        } else {
            holder.titleView.getPaint().setFakeBoldText(false);
        }

        return view;
    }

    private QaViewHolder getViewHolder(View view, int position) {
        QaViewHolder viewHolder = (QaViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new QaViewHolder(view, position);
            view.setTag(viewHolder);
        }
        viewHolder.position = position;
        return viewHolder;
    }

    private class QaViewHolder {
        private TextView titleView;
        private TextView redPointView;
        private int position;

        public QaViewHolder(View convertView, final int position) {
            titleView = (TextView) convertView.findViewById(R.id.country);
            redPointView = (TextView) convertView.findViewById(R.id.text_red_point);
            this.position = position;
        }
    }
}
