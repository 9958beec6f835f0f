/*
 * Lists invite records. For each InviteRecordModel a row shows the invited user's nickname or id,
 * the join date, that user's coins and the reward value. clear and addRecords empty or extend the
 * backing list, and getView fills recycled rows through an InviteRecordHolder cached in the view's
 * tag.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.InviteRecordModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InviteRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<InviteRecordModel> records;
    /**
     * The pattern gives year, a slash, month, a dash and day, using the default time zone and
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM-dd");

    public InviteRecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = new ArrayList<>();
    }

    public void clear(){
        records.clear();
    }

    public void addRecords(List<InviteRecordModel> list) {
        records.addAll(list);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public InviteRecordModel getRecord(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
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
            ret = inflater.inflate(R.layout.layout_invite_record_list_item, null);
        }
        InviteRecordHolder holder = getHolder(ret, position);

        InviteRecordModel item = getRecord(position);
        String userId = item.getNickname();
        // A null or empty nickname falls back to the record id.
        String id = TextUtils.isEmpty(userId)? item.getId() : userId;
        holder.userIdView.setText(""+id);

        // joined_at is in seconds. Multiplying by the long 1000L gives milliseconds without int
        // overflow, so 1,500,000,000 s becomes 1,500,000,000,000 ms.
        holder.timeView.setText(dateFormat.format(new Date(item.getJoined_at() * 1000L)));
        // text_his_point is a format string that receives the coin value as its argument.
        holder.pointView.setText(context.getString(R.string.text_his_point,item.getCoin()));
        holder.minePointView.setText(item.getReward()+"");

        return ret;
    }

    private InviteRecordHolder getHolder(View view, int position) {
        InviteRecordHolder holder = (InviteRecordHolder) view.getTag();
        if (holder == null) {
            holder = new InviteRecordHolder(view, position);
            view.setTag(holder);
        }
        // Updated on every bind, since a recycled view keeps the holder that was made for its
        // first position.
        holder.position = position;
        return holder;
    }


    private class InviteRecordHolder {

        private TextView userIdView;
        private TextView timeView;
        private TextView pointView;
        private TextView minePointView;

        private int position;

        public InviteRecordHolder(View view, int index) {
            userIdView = (TextView) view.findViewById(R.id.invite_user_id);
            timeView = (TextView) view.findViewById(R.id.invite_time);
            pointView = (TextView) view.findViewById(R.id.ta_point);
            minePointView = (TextView) view.findViewById(R.id.mine_invite_point);
            position = index;
        }

    }

}
