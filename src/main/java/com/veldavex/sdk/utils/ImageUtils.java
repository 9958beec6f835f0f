/*
 * Image helpers: a shared instance that starts the image picker for a result, and a static factory
 * for transparent placeholders of a fixed size.
 */
package com.veldavex.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.provider.MediaStore;

public class ImageUtils {
    /**
     * Eager singleton; the class has no fields, so every caller shares the same instance.
     */
    private static final ImageUtils instance = new ImageUtils();

    public static ImageUtils getInstance() {
        return instance;
    }

    /** Opens the gallery; the picked image comes back to onActivityResult under the code. */
    public void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** A transparent placeholder of the given size in pixels, which holds an image's place. */
    public static Drawable toImageSize(int px) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(Color.TRANSPARENT);
        // An ImageView or compound drawable measures this intrinsic size, so the transparent
        // square reserves the space before the real picture arrives.
        drawable.setIntrinsicWidth(px);
        drawable.setIntrinsicHeight(px);
        return drawable;
    }
}
