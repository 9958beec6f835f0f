/*
 * Collects and sends a support report about an offer: an email, a description and at least one
 * picked image, sent through SupportApi. start() packs the currency name, offer id, offer name and
 * token into extras, and onCreate reads them back. Picking runs openImagePicker(), then a
 * permission request with code 113 if needed, then the picker with code 112, then
 * onActivityResult, handlePickedImage and attachImage. The layout of attached views is the only
 * record of chosen images, read by hasImage, isFormValid and collectImagePaths. The submit button
 * is re-evaluated whenever a field changes, an image finishes loading or an image is removed.
 */
package com.veldavex.sdk.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavex.sdk.R;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.SdkException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veldavex.sdk.model.SupportRequest;
import com.veldavex.sdk.server.api.SupportApi;
import com.veldavex.sdk.ui.view.AttachedImageView;
import com.veldavex.sdk.utils.AppUtils;
import com.veldavex.sdk.utils.DensityUtils;
import com.veldavex.sdk.utils.EmailValidator;
import com.veldavex.sdk.utils.FileUtils;
import com.veldavex.sdk.utils.ImageUtils;

import java.util.ArrayList;

public class MissingActivity extends BaseActivity implements View.OnClickListener, AttachedImageView.AttachedImageListener {

    private EditText emailInput;
    private EditText descriptionInput;
    private Button submitButton;

    /**
     * offerId and secToken come only from the start() extras and are passed unchanged into the
     * SupportRequest on submit.
     */
    private long offerId;
    private String secToken;

    /**
     * Holds one AttachedImageView per successfully loaded image; every child must be an
     * AttachedImageView, because the scans below cast each one.
     */
    private LinearLayout attachedImagesLayout;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void start(Context context, String currencyName, long offerId,
                             String offerName, String secToken) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_currency_name", currencyName);
        bundle.putLong("bundle_offer_id", offerId);
        bundle.putString("bundle_offer_name", offerName);
        bundle.putString("bundle_sec_token", secToken);

        Intent intent = new Intent(context, MissingActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_missing);

        emailInput = findViewById(R.id.email);
        descriptionInput = findViewById(R.id.description);
        attachedImagesLayout = findViewById(R.id.attached_images_layout);
        submitButton = findViewById(R.id.submit);

        TextView headerTitle = findViewById(R.id.header_title);
        TextView offerName = findViewById(R.id.offer_name);
        TextView completedThisOffer = findViewById(R.id.completed_this_offer);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            offerId = bundle.getLong("bundle_offer_id");
            secToken = bundle.getString("bundle_sec_token");

            // A missing name defaults to an empty string, so the format strings still get their
            // argument.
            String currencyName = bundle.getString("bundle_currency_name", "");

            headerTitle.setText(getString(R.string.ot_missing_currency_title, currencyName));
            completedThisOffer.setText(getString(R.string.ot_completed_this_offer, currencyName));

            String offerNameText = bundle.getString("bundle_offer_name", "");
            // Html.fromHtml lets markup inside the ot_offer_name string style the inserted offer
            // name.
            offerName.setText(Html.fromHtml(getString(R.string.ot_offer_name, offerNameText)));
        } else {
            // finish() does not return from onCreate, so the listener wiring below still runs on
            // an activity that is closing.
            finish();
        }

        submitButton.setOnClickListener(this);
        findViewById(R.id.header_close_btn).setOnClickListener(this);
        findViewById(R.id.select_photo_btn).setOnClickListener(this);

        // One watcher is shared by both fields, so a keystroke in either one re-runs the whole
        // form check.
        FormTextWatcher formTextWatcher = new FormTextWatcher();
        emailInput.addTextChangedListener(formTextWatcher);
        descriptionInput.addTextChangedListener(formTextWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the image picker
            case 112:
                try {
                    // A cancelled picker or an empty result only shows a toast, and any exception
                    // while resolving or attaching the image becomes a generic toast instead of a
                    // crash.
                    if (resultCode == RESULT_OK && data != null) {
                        handlePickedImage(data);
                    } else {
                        Toast.makeText(this, getString(R.string.you_have_not_picked_image),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // result of the storage permission request
            case 113:
                // Only the first grant result is checked, since a single permission was requested;
                // on a grant the picker opens at once with the same code 112 that onActivityResult
                // handles.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ImageUtils.getInstance().pickImage(this, 112);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        if (checkDebounce(false)) {
            updateLastClick();
            int id = v.getId();
            if (id == R.id.header_close_btn) {
                onBackPressed();
            } else if (id == R.id.select_photo_btn) {
                openImagePicker();
            } else if (id == R.id.submit) {
                submitForm();
            }
        }
    }

    private void handlePickedImage(Intent data) {
        String url;
        // Devices below KitKat use the legacy path resolver for the content URI; a null path drops
        // the pick without any message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            url = FileUtils.getRealPathLegacy(this, data.getData());
        else
            url = FileUtils.getRealPath(this, data.getData());

        if (url != null) {
            String imageUrlFormatted = "file://" + url;
            if (!hasImage(imageUrlFormatted)) {
                attachImage(new AttachedImageView(this, imageUrlFormatted, this), imageUrlFormatted);
            } else Toast.makeText(this, getString(R.string.already_added), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty URLs are ignored. The view joins the layout only in onLoadingComplete, so an image
     * that fails to load is never attached or sent, and the user only sees a toast.
     */
    private void attachImage(final AttachedImageView attachedImageView, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // Thumbnails are cached in memory only and decoded as RGB_565 (2 bytes per pixel
            // instead of 4), then scaled exactly and drawn with 10px rounded corners.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(android.R.color.transparent)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(ImageUtils.toImageSize(DensityUtils.dpToPx(this, 50.0F)))
                    .displayer(new RoundedBitmapDisplayer(10))
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            imageLoader.displayImage(imageUrl, attachedImageView.getImageView(),
                    displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Toast.makeText(MissingActivity.this,
                                    MissingActivity.this.getString(R.string.could_not_attach_image),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            attachedImagesLayout.addView(attachedImageView);
                            // The first loaded image can be what makes the form valid, so the
                            // button state is recomputed here.
                            submitButton.setEnabled(isFormValid());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    @Override
    public void onImageRemoved(final AttachedImageView attachedImageView) {
        try {
            // Shrinks, spins and fades the view, and removal waits for onAnimationEnd so the
            // animation plays out first.
            attachedImageView.animate().scaleX(0f).scaleY(0f).rotation(150f).alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (attachedImagesLayout != null) {
                                attachedImagesLayout.removeView(attachedImageView);
                                // Removing the last image makes isFormValid() false, which
                                // disables submit again.
                                submitButton.setEnabled(isFormValid());
                            }
                        }
                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private class FormTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Exceptions from the check are printed instead of escaping the text callback.
                submitButton.setEnabled(isFormValid());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * True only with a non-empty email that EmailValidator accepts, a non-empty description and at
     * least one attached view. For example, both texts filled but no image loaded yet gives false.
     */
    private boolean isFormValid() {
        String email = emailInput.getText().toString();
        return !TextUtils.isEmpty(email) && EmailValidator.isValid(email) &&
                !TextUtils.isEmpty(descriptionInput.getText().toString()) &&
                attachedImagesLayout.getChildCount() != 0;
    }

    /**
     * Linear scan of the attached views; a NullPointerException during the scan is printed and the
     * method reports no duplicate.
     */
    private boolean hasImage(String url) {
        try {
            int childCount = attachedImagesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AttachedImageView attachedImageView = (AttachedImageView) attachedImagesLayout.getChildAt(i);
                if (attachedImageView.getPicturePath().equals(url))
                    return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void openImagePicker() {
        // check for permission
        if (AppUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The picker opens only below three attached views; for example, two attached lets a
            // third be picked, and three shows the limit toast.
            if (attachedImagesLayout.getChildCount() < 3)
                ImageUtils.getInstance().pickImage(this, 112);
            else
                Toast.makeText(this, getString(R.string.error_max_images_count),
                        Toast.LENGTH_SHORT).show();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            AppUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                    113);
    }

    private void submitForm() {
        String email = emailInput.getText().toString();
        String description = descriptionInput.getText().toString();
        ArrayList<String> imageUrls = collectImagePaths();

        SdkSession sdkSession = SdkSession.getInstance();
        String appId = sdkSession.getAppId();
        String userId = sdkSession.getUserId();

        SupportRequest supportRequest = new SupportRequest(email, description, secToken,
                appId, offerId, userId, imageUrls);

        // The progress view stays until a callback hides it. Success shows the server's message
        // and closes the screen; an error goes to handleError and keeps the form for another try.
        showProgress();
        new SupportApi().send(supportRequest, new SupportApi.SupportCallback() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(MissingActivity.this, message, Toast.LENGTH_SHORT).show();
                MissingActivity.this.hideProgress();
                MissingActivity.this.finish();
            }

            @Override
            public void onError(SdkException e) {
                MissingActivity.this.hideProgress();
                MissingActivity.this.handleError(e);
            }
        });
    }

    /**
     * If the loop hits a NullPointerException, the paths gathered up to that point are returned.
     */
    private ArrayList<String> collectImagePaths() {
        ArrayList<String> urls = new ArrayList<>();

        try {
            int childCount = attachedImagesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AttachedImageView attachedImageView = (AttachedImageView) attachedImagesLayout.getChildAt(i);
                urls.add(attachedImageView.getPicturePath());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return urls;
    }
}
