/*
 * Shows point records, one row per record, with its time text, its content and a coloured, signed
 * coin amount. Records are appended with addRecords or dropped with clear, and rows are recycled
 * through a holder stored in each view's tag.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.PointRecordModel;

import java.util.ArrayList;
import java.util.List;

public class PointRecordAdapter extends BaseAdapter {

    private List<PointRecordModel> records;
    private LayoutInflater inflater;
    private Context context;

    public PointRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        records = new ArrayList<PointRecordModel>();
    }

    /**
     * Appends without notifying the list view, so the caller must call notifyDataSetChanged to see
     * the new rows.
     */
    public void addRecords(List<PointRecordModel> records) {
        this.records.addAll(records);
    }

    public void clear() {
        records.clear();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return getRecord(i);
    }

    public PointRecordModel getRecord(int position) {
        // Unlike MineTaskAdapter, an index outside the list throws from List.get.
        return records.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows skip inflation and keep their holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_point_record_list_item, null);
        }
        PointRecordViewHolder holder = getViewHolder(view, i);
        PointRecordModel qa = getRecord(i);

        holder.timeView.setText(qa.getCreated_at_timezone_sample());
        holder.taskView.setText(qa.getContent());

        // A change type of 1 shows the amount in yellow with a plus, and any other type shows it
        // in blue with a minus; for an amount of 50, type 1 gives "+50" and type 2 gives "-50".
        if (qa.getChange_type() == 1) {
            /* Earning coins */
            holder.rewardView.setTextColor(
                    context.getResources()
                    .getColor(R.color.default_task_text_color_yellow));
            holder.rewardView.setText("+" + qa.getChange_coin());
        } else {
            /* Exchanging coins */
            holder.rewardView.setTextColor(
                    context.getResources()
                    .getColor(R.color.default_color_blue));
            holder.rewardView.setText("-" + qa.getChange_coin());
        }

        return view;
    }

    /**
     * Creates the holder only when the view has none in its tag, then records the row's current
     * position in it.
     */
    private PointRecordViewHolder getViewHolder(View view, int position) {
        PointRecordViewHolder etViewHolder = (PointRecordViewHolder) view.getTag();
        if (etViewHolder == null) {
            etViewHolder = new PointRecordViewHolder(view, position);
            view.setTag(etViewHolder);
        }
        etViewHolder.position = position;
        return etViewHolder;
    }

    private class PointRecordViewHolder {
        private TextView timeView;
        private TextView taskView;
        private TextView rewardView;
        private int position;

        public PointRecordViewHolder(View convertView, final int position) {
            timeView = (TextView) convertView.findViewById(R.id.time);
            taskView = (TextView) convertView.findViewById(R.id.task);
            rewardView = (TextView) convertView.findViewById(R.id.reward);
            this.position = position;
        }
    }
}
