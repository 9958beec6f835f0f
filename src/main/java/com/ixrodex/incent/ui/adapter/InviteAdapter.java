/*
 * Shows a list of invite entries. Each row has an icon picked by its position, a finished or
 * unfinished mark, and two lines of text from an InviteConfigDetail. Icons come from a fixed
 * four-entry array, and getView also writes the chosen icon back onto the model. Row views are
 * recycled through an InviteHolder stored in the view's tag.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.InviteConfigDetail;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<InviteConfigDetail> invites;
    /**
     * Indexed directly by row position: row 0 gets icon_11, row 1 icon_101, row 2 icon_501 and row
     * 3 icon_1001.
     */
    private int[] icons = new int[]{
            R.drawable.icon_11, R.drawable.icon_101, R.drawable.icon_501, R.drawable.icon_1001
    };

    public InviteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.invites = new ArrayList<>();
    }

    public void addInvites(List<InviteConfigDetail> list) {
        invites.addAll(list);
    }

    @Override
    public int getCount() {
        return invites.size();
    }

    @Override
    public Object getItem(int position) {
        return getInvite(position);
    }

    public InviteConfigDetail getInvite(int position) {
        // Returns null for an empty list or for a position outside 0 to size - 1, instead of
        // throwing.
        if (invites.size() == 0 || position >= invites.size() || position < 0)
            return null;
        return invites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) {
            ret = inflater.inflate(R.layout.layout_invite_item, null);
        }

        InviteHolder holder = getHolder(ret, position);
        InviteConfigDetail info = getInvite(position);

        // Stores the drawable id on the model itself, so the model carries the icon shown for its
        // row.
        info.setIcon(icons[position]);

        if (info != null) {
            holder.iconView.setImageResource(icons[position]);

            // Status 1 shows the finished mark; any other value shows the unfinished one.
            if (info.getInvite_status() == 1) {
                holder.finishView.setImageResource(R.drawable.icon_finish);
            } else {
                holder.finishView.setImageResource(R.drawable.icon_un_finish);
            }

            holder.titleView.setText(info.getInvite_info_1());
            holder.contentView.setText(info.getInvite_info_2());
        }
        return ret;
    }

    private InviteHolder getHolder(View view, int position) {
        InviteHolder holder = (InviteHolder) view.getTag();
        // The holder is created once per inflated view; the position argument is not kept.
        if (holder == null) {
            holder = new InviteHolder(view, position);
            view.setTag(holder);
        }
        return holder;
    }


    private class InviteHolder {

        private ImageView iconView;
        private ImageView finishView;
        private TextView titleView;
        private TextView contentView;

        public InviteHolder(View view, int index) {
            iconView = (ImageView) view.findViewById(R.id.img_icon);
            titleView = (TextView) view.findViewById(R.id.text_title);
            contentView = (TextView) view.findViewById(R.id.text_content);
            finishView = (ImageView) view.findViewById(R.id.img_finish);
        }

    }

}
