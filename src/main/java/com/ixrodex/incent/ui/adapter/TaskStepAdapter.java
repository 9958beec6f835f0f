/*
 * Drives the step list on a task detail screen. Done steps and pending steps are tracked in their
 * own lists, and the shown list is built from them by addSteps, updateSteps and addPendingSteps.
 * Rows at or past the done count get an enable overlay. getView binds each step's title, points,
 * pictures and type-specific controls, then maps its status string to a label and reports most
 * statuses back to TaskDetailActivity. That activity also receives the downloads, picture picks
 * and account dialogs started from the rows.
 */
package com.ixrodex.incent.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.TaskStepDetail;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.ui.activity.ImageActivity;
import com.ixrodex.incent.ui.activity.TaskDetailActivity;
import com.ixrodex.incent.ui.dialog.WriteInfoDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskStepAdapter extends BaseAdapter {
    /**
     * The rows shown; getCount and getView read this list, so addSteps must have run before the
     * list asks for rows.
     */
    private List<TaskStepDetail> steps;
    /**
     * Steps reported done through updateSteps; its size splits the rows into plain ones and
     * overlaid ones.
     */
    private List<TaskStepDetail> doneSteps;
    /**
     * Steps still to do, filled by addPendingSteps and pruned by id when updateSteps reports them
     * done.
     */
    private List<TaskStepDetail> pendingSteps;
    private LayoutInflater inflater;
    private TaskDetailActivity activity;
    private IncentMineTask task;
    /**
     * One holder field shared by all getView calls; it points at the holder of the row being
     * bound, and the click listeners below capture stepSD, not this field.
     */
    private StepViewHolder holder = null;

    public TaskStepAdapter(TaskDetailActivity activity, IncentMineTask task) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.task = task;
    }

    /**
     * Appends each step to the shown list, creating the list on first use, then notifies the list
     * view.
     */
    public void addSteps(List<TaskStepDetail> list) {
        if (this.steps == null) {
            this.steps = new ArrayList<TaskStepDetail>();
        }
        for (TaskStepDetail taskSD : list) {
            this.steps.add(taskSD);
        }
        notifyDataSetChanged();
    }

    /**
     * Records each given step as done and removes any pending step with the same id. With
     * pendingSwitch 1 the shown list is rebuilt as all done steps followed by the remaining
     * pending steps. Otherwise the whole done list, including steps from earlier calls, is
     * appended to what is shown. The rebuild needs steps and pendingSteps to exist already.
     */
    public void updateSteps(List<TaskStepDetail> list, int pendingSwitch) {
        if (doneSteps == null) {
            doneSteps = new ArrayList<TaskStepDetail>();
        }
        for (TaskStepDetail taskSD : list) {
            doneSteps.add(taskSD);
            // Removal walks a copy, so pendingSteps can shrink without a
            // ConcurrentModificationException from the loop over it.
            List<TaskStepDetail> pendingCopy=new ArrayList<TaskStepDetail>();

            if (pendingSteps != null && pendingSteps.size() > 0) {
                for(TaskStepDetail pendingStep : pendingSteps) {
                    pendingCopy.add(pendingStep);
                }
                for (TaskStepDetail pendingStep : pendingCopy) {
                    if (pendingStep.getId().equals(taskSD.getId())) {
                        pendingSteps.remove(pendingStep);
                    }
                }
            }
        }
        if (pendingSwitch != 1) {
            addSteps(doneSteps);
        } else {
            steps.clear();
            addSteps(doneSteps);
            addSteps(pendingSteps);
        }
    }

    /**
     * Creates the pending list if needed; a null or empty argument changes nothing else. Otherwise
     * the new steps join the pending list, and the whole pending list, including earlier entries,
     * is appended to the shown list.
     */
    public void addPendingSteps(List<TaskStepDetail> tasksPendingSD) {
        if (pendingSteps == null) {
            pendingSteps = new ArrayList<TaskStepDetail>();
        }
        if (tasksPendingSD != null && tasksPendingSD.size() != 0) {
            for (TaskStepDetail taskPendingSD : tasksPendingSD) {
                pendingSteps.add(taskPendingSD);
            }
            addSteps(pendingSteps);
        }
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    /**
     * Items and ids go unused: getItem returns null and every id is 0.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a holder filled with all its views and stored in its tag, and a recycled
        // row takes its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_task_detail_item, null);
            holder = new StepViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.text_step_title);
            holder.buttonView = (TextView) convertView.findViewById(R.id.text_step_button);
            holder.statusView = (TextView) convertView.findViewById(R.id.text_step_status);
            holder.pointView = (TextView) convertView.findViewById(R.id.text_step_point);
            holder.positionView = (TextView) convertView.findViewById(R.id.text_step_position);
            holder.uploadLayout = (LinearLayout) convertView.findViewById(R.id.layout_upload);
            holder.usernameView = (TextView) convertView.findViewById(R.id.text_username);
            holder.updateView = (TextView) convertView.findViewById(R.id.text_update);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.layout_info);
            holder.writeInfoLayout = (LinearLayout) convertView.findViewById(R.id.layout_write_info);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_progressbar);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.layout_progress);
            holder.downloadProgressView = (TextView) convertView.findViewById(R.id.text_download_progress);
            holder.enableView = (TextView) convertView.findViewById(R.id.text_enable);
            convertView.setTag(holder);
        } else {
            holder = (StepViewHolder) convertView.getTag();
        }

        final TaskStepDetail stepSD = steps.get(position);
        // This needs doneSteps to exist. With 2 done steps, rows 0 and 1 hide the enable overlay
        // and rows from 2 on show it, clickable, so the overlay itself takes taps.
        int i = doneSteps.size();

        // Steps past the done ones show the enable overlay
        if (position >= i) {
            holder.enableView.setVisibility(View.VISIBLE);
            holder.enableView.setClickable(true);
        } else {
            holder.enableView.setVisibility(View.GONE);
            holder.enableView.setClickable(false);
        }

        // Tasks of type 4 hide the step points, and a null task keeps them.
        if (null != task && task.getType() == 4) {
            holder.pointView.setVisibility(View.GONE);
        }
        holder.titleView.setText(stepSD.getContent());

        // These string tags name views by step id or by row position, so step id 7 gives
        // "stepButton7" and row 0's bar gets "progressBar0".
        holder.usernameView.setTag("username" + stepSD.getId());
        holder.buttonView.setTag("stepButton" + stepSD.getId());
        holder.progressBar.setTag("progressBar" + position);
        holder.progressLayout.setTag("progressLayout" + position);
        holder.downloadProgressView.setTag("textView" + position);
        holder.statusView.setTag("timeOut" + stepSD.getId());
        holder.updateView.setTag("update" + stepSD.getId());
        holder.writeInfoLayout.setTag("writeInfo" + stepSD.getId());
        holder.pointView.setText("+" + stepSD.getPoint());
        // Positions are shown counting from 1, so row 0 reads "1".
        holder.positionView.setText((position + 1) + "");
        // A row bound to another step drops the picture lines of the step it showed.
        if (!stepSD.getId().equals(holder.uploadLayout.getTag())) {
            holder.uploadLayout.removeAllViews();
            holder.uploadLayout.setTag(stepSD.getId());
        }
        if (!TextUtils.isEmpty(stepSD.getImg_url())) {
            // The URLs are comma-separated, and each one adds a row of two 80 dp squares with 5 px
            // margins: the loaded picture and an upload button.
            final String[] pics = stepSD.getImg_url().split(",");
            for (int j = 0; j < pics.length; j++) {
                // A picture line is added only while the layout has fewer children than URLs. With
                // 3 URLs and 3 existing lines, rebinding the same step adds nothing.
                if (holder.uploadLayout.getChildCount() < pics.length) {
                    final String picUrl = pics[j];
                    LinearLayout layout = new LinearLayout(activity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(activity);
                    LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                            CommonUtils.dpToPx(activity, 80.0F),
                            CommonUtils.dpToPx(activity, 80.0F));
                    imageView.setTag("picImg" + stepSD.getId() + j);
                    imageLp.setMargins(5, 5, 5, 5);
                    imageView.setLayoutParams(imageLp);
                    ImageView addView = new ImageView(activity);
                    // Both views share the same layout params, so they get the same size and
                    // margins.
                    addView.setLayoutParams(imageLp);

                    ImageLoader.getInstance().displayImage(picUrl, imageView,
                            new DisplayImageOptions.Builder().cacheInMemory(true)
                                    .cacheOnDisk(true).considerExifParams(true).build());
                    // Tapping the picture opens ImageActivity with its URL and the type "network".
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, ImageActivity.class);
                            intent.putExtra("picUrl", picUrl);
                            intent.putExtra("type", "network");
                            activity.startActivity(intent);
                        }
                    });
                    addView.setImageResource(R.drawable.icon_upimg);
                    final int pos = j;
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The picture's index j is the request code, so with three URLs the
                            // codes are 0, 1 and 2, and a result for code 1 belongs to the second
                            // picture.
                            activity.startActivityForResult(getAlbum, pos);
                        }
                    });
                    layout.addView(imageView);
                    layout.addView(addView);
                    holder.uploadLayout.addView(layout);
                }
            }
        }

        // Step types: 1 shows a download button; 2, 3 and 5 hide the info layout, and 5 also shows
        // the upload pictures; 4 handles account details. Other values change nothing here, from
        // the row as it is first inflated.
        holder.buttonView.setVisibility(View.VISIBLE);
        // Recycled rows may carry another step's visibility, so the button and info layout are
        // shown and the write-info layout hidden before the switch.
        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.writeInfoLayout.setVisibility(View.GONE);
        switch (stepSD.getType()) {
            case 1:
                holder.buttonView.setVisibility(View.VISIBLE);
                holder.buttonView.setText(activity.getString(R.string.text_download_app));
                holder.buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The type 1 button starts step 0 in the activity, whatever this row's
                        // position.
                        activity.startStep(0);
                    }
                });
                break;
            case 2:
                holder.infoLayout.setVisibility(View.GONE);
                break;
            case 3:
                holder.infoLayout.setVisibility(View.GONE);
                break;
            case 4:
                // With an account set, the write-info layout replaces the button and shows the
                // username after the label string.
                if (!TextUtils.isEmpty(stepSD.getAccount())) {
                    holder.writeInfoLayout.setVisibility(View.VISIBLE);
                    holder.buttonView.setVisibility(View.GONE);
                    holder.usernameView.setText(activity.getString(R.string.text_username) + stepSD.getAccount());
                }
                holder.buttonView.setText(activity.getString(R.string.text_write_info));
                holder.updateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The edit dialog is prefilled from the username and password in the
                        // "userInfo" preferences, or with empty strings when they are absent.
                        // After confirm, the activity refreshes this step's username and the
                        // status.
                        SharedPreferences preferences = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        WriteInfoDialog dialog = new WriteInfoDialog(activity,
                                preferences.getString("username", ""),
                                preferences.getString("password", ""),
                                new WriteInfoDialog.WriteInfoListener() {
                                    @Override
                                    public void onConfirm() {
                                        activity.refreshUsername(stepSD);
                                        activity.refreshStatus(true);
                                    }
                                });
                        dialog.show();
                    }
                });
                holder.buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first-time dialog starts empty; on confirm the activity shows the
                        // user info for this step and refreshes the status.
                        WriteInfoDialog dialog = new WriteInfoDialog(activity, "", "",
                                new WriteInfoDialog.WriteInfoListener() {
                                    @Override
                                    public void onConfirm() {
                                        activity.showUserInfoForStep(stepSD);
                                        activity.refreshStatus(true);
                                    }
                                });
                        dialog.show();
                    }
                });
                break;
            case 5:
                holder.infoLayout.setVisibility(View.GONE);
                holder.uploadLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Each known status sets a label and usually hides the button, and most also report the
        // status to the activity; a null status leaves the status view as it was bound before.
        if (stepSD.getStatus() != null) {
            if (stepSD.getStatus().equals("20")) {
                holder.statusView.setText(R.string.task_finished);
                holder.buttonView.setVisibility(View.GONE);
                activity.updateTaskStatus("20", stepSD.getId());
            } else if (stepSD.getStatus().equals("30")) {
                // Only the "30" label forces the status view visible.
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.text_receive);
                holder.buttonView.setVisibility(View.GONE);
                activity.updateTaskStatus("30", stepSD.getId());
            } else if (stepSD.getStatus().equals("60")) {
                holder.statusView.setText(R.string.exchange_status_2);
                holder.buttonView.setVisibility(View.GONE);
                activity.updateTaskStatus("60", stepSD.getId());
            } else if (stepSD.getStatus().equals("70")) {
                holder.statusView.setText(R.string.text_finish);
                holder.buttonView.setVisibility(View.GONE);
                activity.updateTaskStatus("70", stepSD.getId());
            } else if (stepSD.getStatus().equals("0")) {
                // Walks the done steps in order: each non-matching one sets the waiting label, and
                // the first whose id matches hands the status view to the activity and returns at
                // once. For done ids 3 and 5 and this step 5, the label is set once and then
                // binding takes over; with no done steps the text stays unchanged.
                for (TaskStepDetail doneStep : doneSteps) {
                    if (doneStep.getId().equals(stepSD.getId())) {
                        activity.bindStepViews(holder.statusView, task.getStep_detail());

                        return convertView;
                    } else {
                        holder.statusView.setText(R.string.exchange_status_0);
                    }
                }
            } else if (stepSD.getStatus().equals("50") || stepSD.getStatus().equals("80")) {
                holder.statusView.setText(R.string.task_already_time_out);
                holder.buttonView.setVisibility(View.GONE);
                // Statuses 50 and 80 both show the time-out label and are reported to the activity
                // as "50".
                activity.updateTaskStatus("50", stepSD.getId());
            } else if (stepSD.getStatus().equals("10") || stepSD.getStatus().equals("0")) {
                // For "10", the activity binds the status view from the task's step details and is
                // told the status is "10".
                activity.bindStepViews(holder.statusView, task.getStep_detail());
                activity.updateTaskStatus("10", stepSD.getId());
                activity.bindStepViews(holder.statusView, task.getStep_detail());
            }
        }
        return convertView;
    }

    /**
     * Public holder stored in each row's tag; its fields are set once, when the row is inflated.
     */
    public static class StepViewHolder {
        public TextView titleView;
        public TextView buttonView;
        public TextView statusView;
        public TextView pointView;
        public TextView positionView;
        public LinearLayout uploadLayout;
        public TextView usernameView;
        public TextView updateView;
        public LinearLayout infoLayout;
        public LinearLayout writeInfoLayout;
        public ProgressBar progressBar;
        public LinearLayout progressLayout;
        public TextView downloadProgressView;
        public TextView enableView;
    }
}
