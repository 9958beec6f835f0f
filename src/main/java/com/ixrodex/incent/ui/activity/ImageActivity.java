package com.ixrodex.incent.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrodex.incent.R;
import com.ixrodex.incent.ui.activity.base.BaseActivity;

/**
 * 全屏图片展示
 *
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    public void initViews() {
        String imageUrl;
        String type = getIntent().getStringExtra("type");
        if (type.equals("local")) {
            //加前缀拼接本地文件url路径
            String path = "file://";
            imageUrl = path + getIntent().getStringExtra("picUrl");
        } else {
            imageUrl = getIntent().getStringExtra("picUrl");
        }

        ImageView picView = (ImageView) findViewById(R.id.img_pic);

        ImageLoader.getInstance().displayImage(imageUrl, picView,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
        findViewById(R.id.img_close).setOnClickListener(this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
        }
    }
}
