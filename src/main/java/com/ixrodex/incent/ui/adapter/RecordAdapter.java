/*
 * Lists exchange records; each row shows a preformatted time, the exchange name with its currency
 * and amount, and a status label. The status code picks a colour and string pair for the label.
 * Rows are recycled through a RecordHolder kept in the view's tag, and clear and addRecords empty
 * or extend the list without notifying observers.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.ExchangeRecordModel;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ExchangeRecordModel> records;

    public RecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = new ArrayList<>();
    }


    public void addRecords(List<ExchangeRecordModel> list) {
        records.addAll(list);
    }

    public void clear() {
        records.clear();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public ExchangeRecordModel getRecord(int position) {
        // No bounds check is done: a position outside the list throws IndexOutOfBoundsException.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) {
            // Inflated with a null parent, so the layout_ attributes on the row layout's root are
            // not applied against the ListView.
            ret = inflater.inflate(R.layout.layout_point_record_list_item, null);
        }
        RecordHolder holder = getHolder(ret, position);

        ExchangeRecordModel item = getRecord(position);
        holder.timeView.setText(item.getCreated_at_timezone_sample());
        // Name, a tab, then symbol and amount; for example name "Gift", symbol "$" and money
        // string "5.00" give "Gift\t$5.00".
        holder.taskView.setText(item.getConfig_name()+ "\t" + item.getCurrency_symbol()+ item.getMoneyString());
        // Statuses 1 to 4 each set both a colour and a text. Any other value changes neither, so a
        // recycled row keeps the label of the record it showed before.
        switch (item.getStatus()){
            case 1:
                holder.rewardView.setTextColor(context.getResources().getColor(R.color.exchange_status_color_1));
                holder.rewardView.setText(R.string.exchange_status_1);
                break;
            case 2:
                holder.rewardView.setTextColor(context.getResources().getColor(R.color.exchange_status_color_2));
                holder.rewardView.setText(R.string.exchange_status_2);
                break;
            case 3:
                holder.rewardView.setTextColor(context.getResources().getColor(R.color.exchange_status_color_3));
                holder.rewardView.setText(R.string.exchange_status_3);
                break;
            case 4:
                holder.rewardView.setTextColor(context.getResources().getColor(R.color.exchange_status_color_4));
                holder.rewardView.setText(R.string.exchange_status_4);
                break;

            default:
                break;
        }
        return ret;
    }

    private RecordHolder getHolder(View view, int position) {
        RecordHolder holder = (RecordHolder) view.getTag();
        if (holder == null) {
            holder = new RecordHolder(view, position);
            view.setTag(holder);
        }
        // Refreshed on every bind, since the tag keeps the holder built for the view's first
        // position.
        holder.position = position;
        return holder;
    }


    private class RecordHolder {

        private TextView timeView;
        private TextView taskView;
        private TextView rewardView;
        private int position;

        public RecordHolder(View view, int index) {
            timeView = (TextView) view.findViewById(R.id.time);
            taskView = (TextView) view.findViewById(R.id.task);
            rewardView = (TextView) view.findViewById(R.id.reward);
            // Applied once, when the holder is created, so it holds for every later bind;
            // getDimensionPixelSize already returns pixels, which matches COMPLEX_UNIT_PX.
            rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.default_small_text_size));
            position = index;
        }

    }

}
