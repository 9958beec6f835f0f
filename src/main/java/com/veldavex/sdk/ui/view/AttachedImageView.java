/*
 * A removable attachment row: it inflates its layout into itself, keeps the picked picture's path,
 * and on a tap of its remove button hands itself to the listener, which takes it out of the form.
 */
package com.veldavex.sdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldavex.sdk.R;

/** An image attached to the missing-reward form, with a button that removes it. */
public class AttachedImageView extends FrameLayout {
    private final String picturePath;
    private final ImageView imageView;

    public interface AttachedImageListener {
        void onImageRemoved(AttachedImageView attachedImageView);
    }

    public AttachedImageView(Context context, String picturePath, final AttachedImageListener listener) {
        super(context);
        this.picturePath = picturePath;
        LayoutInflater.from(context).inflate(R.layout.ot_attached_image, this, true);
        imageView = findViewById(R.id.attached_image);
        findViewById(R.id.remove_image_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the view itself rather than the path, so the listener can remove this
                // child and still read getPicturePath; a null listener makes the tap throw.
                listener.onImageRemoved(AttachedImageView.this);
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getPicturePath() {
        return picturePath;
    }
}
