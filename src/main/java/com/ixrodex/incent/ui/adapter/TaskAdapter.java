/*
 * Renders the task list. Each IncentTask row shows a title, description, remaining count, points,
 * country codes and a circular icon, plus a start time for timed tasks. A video task row (type 5)
 * starts a background poller that asks the reward video handler whether a video is ready. Until it
 * is, the poller posts the row's holder to loadHandler, which calls load() and shows a loading
 * label; once it is, the poller posts to updateHandler, which shows the points. Both Handlers run
 * on the thread that created the adapter, so views are only touched there. setRewardVideoHandler
 * must be called before the first poll of a video row, because the poller calls isReady() on the
 * handler.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentTask;
import com.ixrodex.incent.reward.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<IncentTask> tasks;
    private String hintText = "";
    private String noteText = "";
    /**
     * When true and no tasks are held, getCount reports one row of view type 1, which getView
     * inflates but leaves unfilled because getTask returns null.
     */
    private boolean showEmptyState = false;
    /**
     * Set through setRewardVideoHandler and used by both the video poller and loadHandler.
     */
    private MVRewardVideoHandler rewardHandler;
    private ListView listView;

    public TaskAdapter(Context context, ListView listView) {
        this.listView = listView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tasks = new ArrayList<>();
    }


    public void setRewardVideoHandler(MVRewardVideoHandler handler){
        this.rewardHandler = handler;
    }

    public void clear() {
        tasks.clear();
    }

    public void addTasks(List<IncentTask> list) {
        // For example, held [A, B] with new [C, B] adds nothing, while held [A, B] with new [C, D]
        // appends both; if either list is empty, the check is skipped.
        if (tasks.size() > 0 && list.size() > 0) {
            IncentTask lastHeld = tasks.get(tasks.size() - 1);
            IncentTask lastNew = list.get(list.size() - 1);
            if (lastHeld.getTask_id().equals(lastNew.getTask_id()))
                return;//如果最后一个item id和已经存储的最后一个item的id相等直接返回
        }
        tasks.addAll(list);
    }


    @Override
    public int getCount() {
        return (showEmptyState && tasks.size() == 0) ?
                1 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    public IncentTask getTask(int position) {
        // Out-of-range positions, including the single placeholder row of the empty state, return
        // null instead of throwing.
        if(tasks.size()==0 || position >= tasks.size() || position < 0)
            return null;
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // There are two types only in the empty state: 0 for task rows and 1 for the placeholder.
        return showEmptyState ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmptyState && getTask(position) == null) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) {
            ret = inflater.inflate(R.layout.layout_task_list_item, null);
        }

        // The holder is reused along with its view, so every field set below must be set on each
        // bind, or a recycled row shows the previous task's state.
        final TaskHolder holder = getHolder(ret, position);
        final IncentTask task = getTask(position);
        if (task != null && holder.titleView != null) {
            holder.titleView.setText(task.getTitle());
            holder.descView.setText(task.getDescription());

            // A negative remaining count is shown as 0.
            if(task.getTask_remain() < 0){
                holder.timeOutView.setText(context.getResources().getString(R.string.task_count_remain,"0"));
            }else{
                holder.timeOutView.setText(context.getResources().getString(R.string.task_count_remain,task.getTask_remain() + ""));
            }

            // Points of zero or less hide the points label; a positive value is shown with a
            // leading plus, so 20 shows as "+20".
            if (task.getPoint() <= 0) {
                holder.pointView.setVisibility(View.GONE);
            } else {
                holder.pointView.setText("+" + task.getPoint());
            }
            holder.timeOutView.setTextColor(context.getResources().getColor(R.color.default_task_text_color_gray));

            if(task.getTask_remain() < 0){
                holder.timeOutView.setText(context.getResources().getString(R.string.task_count_remain,"0"));
            }else{
                holder.timeOutView.setText(context.getResources().getString(R.string.task_count_remain,task.getTask_remain() + ""));
            }
            // One country code is shown as is. Two or more show the first followed by "...", so
            // [US, CA] gives "US...". A null or empty array shows none.
            if (task.getCountry_code()!= null && task.getCountry_code().length >0) {
                if(task.getCountry_code().length < 2){
                    holder.countryView.setText(task.getCountry_code()[0]);
                }else{
                    holder.countryView.setText(task.getCountry_code()[0]+"...");
                }

            } else {
                holder.countryView.setText("");
            }

            ImageLoader.getInstance().displayImage(task.getIcon(), holder.iconView,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .displayer(new CircleBitmapDisplayer(Integer.valueOf(Color.WHITE), 1.0F))
                            .build()
            );

            // Tapping the country label toasts all codes joined by commas, so [US, CA] gives
            // "US,CA"; a null or empty array toasts an empty string.
            holder.countryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String country = "";
                    if(task.getCountry_code() != null && task.getCountry_code().length > 0){
                        for(int i = 0; i < task.getCountry_code().length; i++){
                            country += task.getCountry_code()[i];
                            if(i != task.getCountry_code().length -1){
                                country += ",";
                            }
                        }
                    }
                    Toast.makeText(context,country,Toast.LENGTH_SHORT).show();
                }
            });

            // A row bound again stops the poll of the task it showed before.
            if (holder.poller != null) {
                // shutdownNow cancels future polls and interrupts a poll that is running.
                holder.poller.shutdownNow();
            }
            if(task.getType() == 5){    //如果是video类型任务,需要隐藏时间

                // Video rows hide the remaining count, the loading label and the start time here;
                // the poll callbacks then switch between the loading label and the points, and a
                // timed task shows its start time again below.
                holder.timeOutView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                holder.beginTimeView.setVisibility(View.GONE);

                // Polling starts after 3 s and repeats every 1 s on a new background thread. The
                // executor shuts down once isReady() is true, after handing the holder to
                // updateHandler, or when the row is bound again.
                final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                holder.poller = executor;
                executor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {

                        // This runs on the executor's thread, so no view is touched here; the
                        // holder is handed to a Handler instead.
                        if(rewardHandler.isReady()){
                            Message m = new Message();
                            m.obj = holder;
                            updateHandler.sendMessage(m);
                            // Calling shutdown() from inside the task lets this run finish and
                            // stops the later periodic runs.
                            if(executor != null && ! executor.isShutdown()){
                                executor.shutdown();
                            }
                        }else{
                            // Not ready: loadHandler calls load() and shows the row as loading on
                            // the adapter's Handler thread rather than on the polling thread.
                            Message m = new Message();
                            m.obj = holder;
                            loadHandler.sendMessage(m);
                        }
                    }

                },3,1, TimeUnit.SECONDS);

            }else{
                // Non-video rows never poll: the loading label is hidden and the remaining count
                // is shown.
                holder.loadingView.setVisibility(View.GONE);
                holder.pointView.setVisibility(task.getPoint() <= 0 ? View.GONE : View.VISIBLE);
                holder.timeOutView.setVisibility(View.VISIBLE);
            }

            // Runs after the type branch, so a timed video task still shows its start time.
            // started_at is in seconds; it is turned into milliseconds as a long and formatted as
            // MM-dd HH:mm after the text_begin_task label.
            if (task.getTimed() == 1) {
                holder.viewCountView.setVisibility(View.VISIBLE);
                // Clears any click listener left on a recycled view.
                holder.viewCountView.setOnClickListener(null);

                holder.beginTimeView.setVisibility(View.VISIBLE);
                holder.beginTimeView.setText(IncentApp.getContext().getResources().getString(R.string.text_begin_task)+CommonUtils.formatDate("MM-dd HH:mm",task.getStarted_at() * 1000L));
            }else{
                holder.viewCountView.setVisibility(View.GONE);
                holder.beginTimeView.setVisibility(View.GONE);
            }
        }

        return ret;
    }

    /**
     * Ready state: hides the loading label and the remaining count and shows the points. Returning
     * false lets Handler.handleMessage run as well, which does nothing in a plain Handler.
     */
    Handler updateHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TaskHolder holder = (TaskHolder)msg.obj;
            holder.loadingView.setVisibility(View.GONE);
            holder.pointView.setVisibility(View.VISIBLE);
            holder.timeOutView.setVisibility(View.GONE);
            return false;
        }
    });

    /**
     * Not-ready state: requests a load on each poll, about once a second, and shows the loading
     * label in place of the points and the remaining count.
     */
    Handler loadHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (rewardHandler != null) {
                rewardHandler.load();
            }
            TaskHolder holder = (TaskHolder)msg.obj;
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.pointView.setVisibility(View.GONE);
            holder.timeOutView.setVisibility(View.GONE);
            return false;
        }
    });


    private TaskHolder getHolder(View view, int position) {
        TaskHolder holder = (TaskHolder) view.getTag();
        if (holder == null) {
            holder = new TaskHolder(view, position);
            view.setTag(holder);

        }
        // The holder is made once per inflated view and found again through the tag on later
        // binds; the position argument is not stored.
        return holder;
    }


    private class TaskHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView timeOutView;
        private TextView descView;
        private TextView pointView;
        private TextView countryView;
        private TextView viewCountView;
        private TextView beginTimeView;
        private TextView loadingView;
        /**
         * Executor polling the reward video for the task this view last showed; it is null until
         * the view first shows a video task and stays set after shutdown.
         */
        private ScheduledExecutorService poller;

        public TaskHolder(View view, int index) {
            iconView = (ImageView) view.findViewById(R.id.img_pic);
            titleView = (TextView) view.findViewById(R.id.text_title);
            descView = (TextView) view.findViewById(R.id.text_des);
            pointView = (TextView) view.findViewById(R.id.text_task_point);
            timeOutView = (TextView) view.findViewById(R.id.text_time_out);
            countryView = (TextView) view.findViewById(R.id.text_country);
            viewCountView = (TextView) view.findViewById(R.id.text_view);
            beginTimeView = (TextView)view.findViewById(R.id.text_begin_time);
            loadingView = (TextView) view.findViewById(R.id.text_loading);
        }

    }

}
