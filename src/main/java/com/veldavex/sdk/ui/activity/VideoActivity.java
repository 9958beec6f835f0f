/*
 * Plays an offer's video full screen in landscape and, when playback ends, records a click and
 * then either opens the offer's install link or shows an install panel. launch packs the offer,
 * video type and user id into intent extras, and onCreate reads them back. initPlayer then wires
 * the VideoView listeners that drive the rest of the flow. The playback position and the end flag
 * are shared across the lifecycle callbacks and saved in the instance state, so a recreated
 * activity continues where it stopped. For rewarded videos, completion also sends a broadcast
 * limited to this app's package that carries the reward amount.
 */
package com.veldavex.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.exception.SdkException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.server.api.ClickTracker;
import com.veldavex.sdk.network.requests.EventSender;
import com.veldavex.sdk.utils.AdvertisingConfig;
import com.veldavex.sdk.utils.AppUtils;
import com.veldavex.sdk.utils.DensityUtils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class VideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Chooses the ad format reported on completion and whether a reward broadcast is sent:
     * VIDEO_REWARDED maps to AdFormat.REWARDED_VIDEO, and anything else maps to
     * AdFormat.OFFER_WALL.
     */
    public enum VideoType {
        OFFER_WALL,
        VIDEO_REWARDED
    }

    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * Playback offset in milliseconds, as returned by getCurrentPosition; 0 means the video has
     * not been paused yet, which onResume treats differently from a resumed video.
     */
    private int position = 0;
    /**
     * Becomes true once the completion listener fires; after that, the resume and prepare
     * callbacks no longer start playback.
     */
    private boolean videoPlayEnd;
    private String userId;
    private Offer offer;
    private VideoType videoType;
    private View installLayout;
    private int screenWidth;
    private int screenHeight;
    WebView webView;

    /**
     * These keys must match the ones read in onCreate; the Offer and VideoType travel as
     * Serializable extras.
     */
    public static void launch(Context context, Offer offer, String userId, VideoType videoType) {
        Bundle b = new Bundle();
        b.putSerializable("offer", offer);
        b.putSerializable("video_type", videoType);
        b.putString("user_id", userId);
        Intent i = new Intent(context, VideoActivity.class);
        i.putExtras(b);
        context.startActivity(i);
    }

    @Override
    protected int getOrientation() {
        // Locks the screen to landscape while still following the sensor between the two landscape
        // sides; BaseActivity.onCreate applies this value.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ot_activity_video);

        this.webView = (WebView) findViewById(R.id.gif_view);

        // The display size in pixels is kept for loadBanner, which sizes the GIF banner markup
        // from it.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        // Restores the end flag and position before initPlayer runs, so the prepared listener
        // seeks to the saved offset.
        if (savedInstanceState != null) {
            videoPlayEnd = savedInstanceState.getBoolean("isVideoPlayEnd", false);
            position = savedInstanceState.getInt("position", 0);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            offer = (Offer) extras.getSerializable("offer");
            videoType = (VideoType) extras.getSerializable("video_type");
            userId = extras.getString("user_id");
        }
        // Without an offer or a video URL nothing can play, so the activity finishes before
        // initPlayer and videoView is never assigned.
        if(offer == null || TextUtils.isEmpty(offer.getVideoUrl())) {
            Toast.makeText(this, "Error: empty video Url", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initPlayer();
    }

    @Override
    public void onPause() {
        // Saving the position here lets the prepared listener continue from the same point; for
        // example, pausing at 12000 ms leads to seekTo(12000) once the player is prepared again.
        videoView.pause();
        position = videoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video still at position 0 is started directly. A later resume shows the spinner until
        // the size-changed callback hides it.
        if (!videoPlayEnd) {
            if (position == 0) {
                videoView.start();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                videoView.resume();
            }
        } else {
            // A finished video is not replayed on return, so the install panel or link stays the
            // next step.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        position = 0;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * An empty body disables the back button, so the screen closes only through the close button,
     * the install flow or a playback error.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("isVideoPlayEnd", videoPlayEnd);
        savedInstanceState.putInt("position", position);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        videoPlayEnd = savedInstanceState.getBoolean("isVideoPlayEnd", false);
        position = savedInstanceState.getInt("position", 0);
    }


    private void initPlayer() {
        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        installLayout = findViewById(R.id.installLayout);

        // All three controls route to onClick, which dispatches on the view id.
        installLayout.setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);
        findViewById(R.id.restartBtn).setOnClickListener(this);

        tintProgressBar(this, progressBar);
        progressBar.setVisibility(View.VISIBLE);

        showTitle();
        loadBanner();

        videoView.setKeepScreenOn(true);
        videoView.setVideoURI(Uri.parse(offer.getVideoUrl()));

        // A null controller removes the on-screen playback controls, so the user cannot scrub;
        // only restartBtn seeks.
        videoView.setMediaController(null);
        videoView.requestFocus();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The flag is set before onVideoCompleted so that lifecycle callbacks arriving
                // later do not restart playback.
                videoPlayEnd = true;
                onVideoCompleted();
                if(videoType == VideoType.VIDEO_REWARDED) {
                    sendCallbackBroadcast("VIDEO_REWARDED", offer.getRewardAmount());
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepared event that arrives after completion, such as after recreation with
                // the flag restored, does not restart the video.
                if (!videoPlayEnd) {
                    videoView.requestFocus();
                    videoView.seekTo(position);
                    videoView.start();
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            // The spinner stays visible until the video size is first reported.
                            if (!videoPlayEnd) {
                                progressBar.setVisibility(View.GONE);
                                mp.start();
                            }
                        }
                    });
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    progressBar.setVisibility(View.VISIBLE);
                                    break;

                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    progressBar.setVisibility(View.GONE);
                                    break;

                                default:
                                    break;
                            }
                            // Returning false reports the info event as not handled here.
                            return false;
                        }
                    });
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Toast.makeText(getApplicationContext(), "Can't play video!", Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and no click or reward is recorded.
                return true;
            }
        });
    }

    private void onVideoCompleted() {
        // Example: VIDEO_REWARDED tracks as REWARDED_VIDEO, and OFFER_WALL tracks as OFFER_WALL.
        AdFormat adFormat = AdFormat.OFFER_WALL;
        if (videoType == VideoType.VIDEO_REWARDED) {
            adFormat = AdFormat.REWARDED_VIDEO;
        }
        new ClickTracker().trackClick(String.valueOf(offer.getId()), adFormat);
        // Auto-install offers always open the link. Otherwise the link opens only for rewarded
        // videos whose offer enables rewarded auto-install, and every other case shows the panel
        // and waits for a tap.
        if (offer.isAutoInstall()) {
            openInstallLink();
        } else {
            if (adFormat == AdFormat.REWARDED_VIDEO && offer.isRewardedAutoInstall()) {
                openInstallLink();
            } else {
                installLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // ClickListener
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restartBtn) {
            videoView.seekTo(0);
        } else if (id == R.id.closeBtn) {
            finish();
        } else if (id == R.id.installLayout) {
            openInstallLink();
        }
    }

    private void openInstallLink() {
        // The spinner is shown only when AdvertisingConfig holds no id yet; the callback hides it
        // in both outcomes.
        if (TextUtils.isEmpty(AdvertisingConfig.advertisingId)) {
            progressBar.setVisibility(View.VISIBLE);
        }
        AppUtils.getAdvertisingId(this, new AdvertisingConfig.AdIdCallback() {
            @Override
            public void onAdIdReceived(String adIdInfo) {
                progressBar.setVisibility(View.INVISIBLE);
                // Without an id, no URL is opened and only a toast appears; in either case the
                // activity finishes afterwards.
                if (!TextUtils.isEmpty(adIdInfo)) {
                    sendFinishEvent();
                    Uri.Builder builder = Uri.parse(AppUtils.buildOfferUrl(offer.getLink(), userId)).buildUpon();

                    // Both parameters are added to the URL built from the offer link and the user
                    // id; appendQueryParameter encodes their values.
                    builder.appendQueryParameter("gaid",adIdInfo);
                    builder.appendQueryParameter("playVideo","0");

                    AppUtils.openUri(VideoActivity.this, builder.build());
                } else {
                    Toast.makeText(VideoActivity.this, "Can't get advertising ID!", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    private void sendFinishEvent() {
        // The event is sent without waiting: both callbacks are empty, so a failed send does not
        // affect opening the link.
        new EventSender().sendEvent(offer.getId(), "finish_video", new EventSender.EventCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(SdkException e) {
            }
        });
    }

    private void loadBanner() {
        // With no banner URL, neither the banner nor the offer image at R.id.image is loaded.
        if (!TextUtils.isEmpty(offer.getBannerUrl())) {
            final String url = offer.getBannerUrl();

            WebView webView = (WebView) findViewById(R.id.gif_view);
            ImageView imageView = (ImageView) findViewById(R.id.banner);

            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setBackgroundColor(Color.GRAY);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


            webView.setVerticalScrollBarEnabled(false);
            webView.setScrollbarFadingEnabled(false);

            // The GIF is drawn as wide as the screen and 80 dp shorter than the screen height.
            int height = screenHeight - DensityUtils.dpToPx(this, 80.0F);

            String html = "<!DOCTYPE html><html><body style=\"margin: 0; padding: 0\"><center><img src=" + url + " width=" + screenWidth + " height=" + height + "></center></body></html>";

            // Any URL containing ".gif" goes to the WebView, which can show an animated image from
            // the HTML above. Other URLs go to the ImageView through the image loader.
            if (url.contains(".gif")) {
                webView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(url, (ImageView) findViewById(R.id.banner), buildImageOptions(false));
            }

            String imageUrl = offer.getImageUrl();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The offer image uses the preview options, so it is drawn with rounded corners.
            imageLoader.displayImage(imageUrl, (ImageView) findViewById(R.id.image), buildImageOptions(true));
        }
    }

    private DisplayImageOptions buildImageOptions(boolean isPreview) {
        // Both banner and preview loads skip memory and disk caching, wait 3000 ms before
        // starting, decode to RGB_565 and apply no scaling.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .delayBeforeLoading(3 * 1000)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

        if (isPreview) {
            // The library's rounded displayer takes a corner radius of 200 pixels and a margin
            // taken from the dimension resource.
            builder.displayer(new RoundedBitmapDisplayer(200,
                    (int) getResources().getDimension(R.dimen.ot_img_rounded_in_pixels)));
        }

        return builder.imageScaleType(ImageScaleType.NONE).build();
    }

    private void showTitle() {
        ((TextView) findViewById(R.id.name)).setText(offer.getTitle());
    }

    private void sendCallbackBroadcast(final String type, double amount) {
        // The action set below replaces the one passed here, and setPackage keeps delivery within
        // this app; receivers read the callback type and amount from the extras.
        Intent broadcastIntent = new Intent("OTIntent");
        broadcastIntent.putExtra("com.veldavex.callback_type", type);
        broadcastIntent.putExtra("VIDEO_REWARDED_AMOUNT", amount);
        broadcastIntent.setAction("com.veldavex_video.sdk.CALLBACK_INTENT");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }
}
