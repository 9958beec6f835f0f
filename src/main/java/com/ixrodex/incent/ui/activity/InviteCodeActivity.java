package com.ixrodex.incent.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.R;
import com.ixrodex.incent.model.IncentMineTask;
import com.ixrodex.incent.model.InviteConfig;
import com.ixrodex.incent.model.InviteRule;
import com.ixrodex.incent.model.PointModel;
import com.ixrodex.incent.model.UserInfo;
import com.ixrodex.incent.presenter.ShareCallback;
import com.ixrodex.incent.presenter2.BaseUserInfoPresenter;
import com.ixrodex.incent.presenter2.InvitePresenter;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.view.InviteView;
import com.ixrodex.incent.view.UserInfoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Shows the user's invite QR code, nickname, id and point totals, and shares a screenshot of the
 * page.
 */
public class InviteCodeActivity extends BaseActivity<ShareCallback> implements View.OnClickListener,
        InviteView, UserInfoView {

    private ImageView qrCodeView;

    private Bitmap qrBitmap;

    private boolean qrReady = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    public void initViews() {
        // From API 19 on, the page is drawn under a translucent status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Starts loading invite info and user info. The results arrive through generateQrCode,
        // showAllInviteText, showUserInfo and showPoints.
        presenter = new InvitePresenter(this);
        presenter.start();
        BaseUserInfoPresenter userPresenter = new BaseUserInfoPresenter(this);
        userPresenter.start();
        findViewById(R.id.img_close_code).setOnClickListener(this);
        findViewById(R.id.text_show).setOnClickListener(this);

    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_code:
                finish();
                break;
            case R.id.text_show:
                saveScreenshot();
                break;
        }
    }


    /**
     * 截取预览界面，并进行分享
     */
    private void saveScreenshot() {
        // Sharing waits until the QR bitmap is on screen, otherwise the screenshot would lack the
        // code.
        if (!qrReady) {
            Toast.makeText(this, getResources().getString(R.string.text_wait_qrcode), Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap Bmp;
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        Bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        // The saved image is the decor view's drawing cache, i.e. the whole window as drawn.
        Bmp = view.getDrawingCache();
        String sdcardDir = getSdcardDir();
        // 外部存储不可用时不保存
        if (sdcardDir == null) {
            return;
        }
        // Every share writes the same file, Demo/ScreenImages/Screen_1.png on external storage,
        // replacing the previous one.
        String strPath = sdcardDir + "/Demo/ScreenImages";
        File path = new File(strPath);
        String str = strPath + "/Screen_1.png";
        File f = new File(str);
        FileOutputStream fos;
        try {
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(f);
            if (null != fos) {
                Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                Toast.makeText(InviteCodeActivity.this, getResources().getString(R.string.text_cut_screen_success), Toast.LENGTH_LONG).show();
                // Sharing happens only after the PNG is written and the stream closed. Any
                // exception is printed and nothing is shared.
                shareFile(1, f);     //type为 1 分享文件
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享邀请文件
     *
     * @param type 为1 文件
     * @param file 分享文件路径
     */
    public void shareFile(int type, final File file) {
        if (1 == type) {
            if (file != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
            } else
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareFile(1, file);
                    }
                }, 200);
        }
    }

    //获取手机根目录
    private String getSdcardDir() {
        // Returns null unless external storage is mounted, and saveScreenshot then skips saving.
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    @Override
    public void generateQrCode(final String content) {
        // QR creation and watermarking run off the main thread. Only setting the image and the
        // ready flag is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                qrCodeView = (ImageView) findViewById(R.id.img_qrcode);

                // The size comes from the qrcode_width and qrcode_height dimensions in pixels,
                // truncated to int.
                Bitmap bit = CommonUtils.createQrCode(content, (int) getResources().getDimension(R.dimen.qrcode_width),
                        (int) getResources().getDimension(R.dimen.qrcode_height));
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // The launcher icon is drawn over the code. If the result is null, qrReady stays
                // false and sharing keeps showing the wait message.
                qrBitmap = CommonUtils.drawWatermark(bit, logo);

                if (qrBitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeView.setImageBitmap(qrBitmap);
                            qrReady = true;
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void showAllInviteText(final int pendingCount, final int countAll, final double percent) {
        //显示正在进行中
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView allInviteText = (TextView) findViewById(R.id.text_all_invite);
                // The format string takes the pending count first, then the total.
                String temp = String.format(getString(R.string.text_all_invite), pendingCount, countAll);
                System.out.println("allInviteText=====" + allInviteText);
                allInviteText.setText(temp);
            }
        });
    }


    @Override
    public void showInviteRules(List<InviteRule> inviteRules) {

    }

    @Override
    public void onInviteEmpty() {

    }

    @Override
    public void onInviteLoading() {

    }

    @Override
    public void onInviteError() {

    }

    @Override
    public void showInviteCounts(int pendingCount, int countAll) {

    }

    @Override
    public void showInviteConfig(InviteConfig inviteConfig) {

    }

    @Override
    public void showUserId(String message) {

    }

    @Override
    public void showUserInfo(UserInfo user) {
        String nickname = user.getNickname();
        // The nickname comes from the loaded user, but the id comes from the app's stored
        // settings. A null nickname throws here.
        String userId = IncentApp.getInstance().getSettingModel().getId();
        String string = String.format(getString(R.string.text_nickname_and_id), nickname.toString(), userId);
        TextView name = (TextView) findViewById(R.id.text_nickname_and_id);
        name.setText(string);
    }

    @Override
    public void onCommitSuccess() {
    }

    @Override
    public void onPointsLoaded(PointModel pointModel) {
        TextView taskCountTextView = (TextView) findViewById(R.id.text_all_task);
        TextView pointCountTextView = (TextView) findViewById(R.id.text_all_point);
        TextView pointEstimateView = (TextView) findViewById(R.id.text_user_all_point);

        // The three strings hold the task count, the current coins, and the total coins with their
        // approximate value.
        String taskString = String.format(getString(R.string.text_all_task), pointModel.getTask());
        String pointString = String.format(getString(R.string.text_all_point), pointModel.getCoin());
        String pointEstimate = String.format(getString(R.string.text_user_all_point), pointModel.getTotal_coin(), pointModel.getApproximately());
        taskCountTextView.setText(taskString);
        pointCountTextView.setText(pointString);
        pointEstimateView.setText(pointEstimate);
    }


    @Override
    public IncentMineTask getTask() {
        return null;
    }
}
