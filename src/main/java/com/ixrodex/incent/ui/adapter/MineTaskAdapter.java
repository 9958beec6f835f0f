/*
 * Binds IncentMineTask items to list rows, each showing title, description, points, a status text,
 * countries and an icon loaded by Universal Image Loader. Callers fill the list through clear and
 * addTasks, and getView recycles rows through a holder kept in each view's tag. Each new holder
 * registers a tick listener with TickScheduler. On every tick that listener restyles the row's
 * status text from the task at the position the holder last bound, so the text keeps changing
 * between binds.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.reward.TaskStatusUtils;
import com.ixrodex.incent.task.TickScheduler;

import java.util.ArrayList;
import java.util.List;

public class MineTaskAdapter extends BaseAdapter {

    private List<IncentMineTask> tasks;
    private LayoutInflater inflater;
    private Context context;

    public MineTaskAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        tasks = new ArrayList<IncentMineTask>();
    }

    /**
     * Neither this nor addTasks notifies the list view, so the caller has to call
     * notifyDataSetChanged after changing the data.
     */
    public void clear() {
        tasks.clear();
    }

    public void addTasks(List<IncentMineTask> tasks) {
        this.tasks.addAll(tasks);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    public IncentMineTask getTask(int position) {
        // Out-of-range positions give null instead of throwing, and applyTimeOutStyle skips a null
        // task.
        return position < tasks.size() ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_task_list_item, null);
        }

        TaskViewHolder viewHolder = getViewHolder(convertView, position);
        IncentMineTask task = getTask(position);

        viewHolder.titleView.setText(task.getTitle());
        viewHolder.descView.setText(task.getDescription());
        // Points show with a leading plus, so 30 becomes "+30".
        viewHolder.pointView.setText("+" + task.getPoint());
        applyTimeOutStyle(viewHolder.timeOutView, task);
        // With two or more country codes, only the first is shown, followed by "...". A null or
        // empty array shows none.
        if (task.getCountry_code() != null && task.getCountry_code().length > 0) {
            if (task.getCountry_code().length >= 2) {
                viewHolder.countryView.setText(task.getCountry_code()[0] + "...");
            } else {
                viewHolder.countryView.setText(task.getCountry_code()[0]);
            }
        } else {
            viewHolder.countryView.setText("");
        }
        // The icon URL is loaded asynchronously and cached in memory and on disk, with EXIF
        // orientation taken into account.
        ImageLoader.getInstance().displayImage(task.getIcon(), viewHolder.picView,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
        return convertView;
    }

    /**
     * The holder is created once per inflated row, stored as the view's tag and reused on later
     * binds, each of which gives it the row's position.
     */
    private TaskViewHolder getViewHolder(View view, int position) {
        TaskViewHolder taskViewHolder = (TaskViewHolder) view.getTag();
        if (taskViewHolder == null) {
            taskViewHolder = new TaskViewHolder(view, position);
            view.setTag(taskViewHolder);
        }
        taskViewHolder.position = position;
        return taskViewHolder;
    }

    /**
     * Sets the status text from TaskStatusUtils and colours it yellow by default, or light black
     * when the status code is below -2. A code of -3 is therefore light black, while -2, -1 and
     * non-negative codes stay yellow.
     */
    private void applyTimeOutStyle(TextView textview, IncentMineTask task) {
        if (task != null) {
            TaskStatusUtils.TaskStatus status = TaskStatusUtils.getTaskStatus(task);
            textview.setTextColor(context.getResources().getColor(R.color.default_task_text_color_yellow));
            if (status.getCode() < -2) {
                textview.setTextColor(context.getResources().getColor(R.color.default_text_color_black_light));
            } else if (status.getCode() < 0) {
            }
            textview.setText(status.getDescription());
        }
    }

    /**
     * Called from each holder's tick listener, it looks the task up again by position, so a row
     * whose position is past the end of the list is left as it is.
     */
    private void refreshTimeOut(TextView textview, int position) {
        applyTimeOutStyle(textview, getTask(position));
    }

    /**
     * Holds one row's views and the position it last bound; the position is updated on every bind,
     * so the tick listener refreshes the task now shown in that row.
     */
    private class TaskViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView pointView;
        private ImageView picView;
        private TextView timeOutView;
        private TextView countryView;
        private int position;

        public TaskViewHolder(View convertView, final int position) {
            picView = (ImageView) convertView.findViewById(R.id.img_pic);
            titleView = (TextView) convertView.findViewById(R.id.text_title);
            descView = (TextView) convertView.findViewById(R.id.text_des);
            pointView = (TextView) convertView.findViewById(R.id.text_task_point);
            timeOutView = (TextView) convertView.findViewById(R.id.text_time_out);
            countryView = (TextView) convertView.findViewById(R.id.text_country);
            this.position = position;
            // One listener is added per inflated row and registered under this adapter; on each
            // tick it reads the holder's current position, not the one passed to this constructor.
            TickScheduler.getInstance().addTickListener(MineTaskAdapter.this,
                    new TickScheduler.TickListener() {
                        @Override
                        public void onTick() {
                            refreshTimeOut(timeOutView, TaskViewHolder.this.position);
                        }
                    });
        }
    }
}
