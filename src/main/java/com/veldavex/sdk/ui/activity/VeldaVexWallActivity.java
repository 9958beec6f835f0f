/*
 * Hosts the offer wall in one of two modes, taken from the serializable "bundle_offer_type" extra:
 * OFFER_WALL with an OfferListAdapter and a balance button, or NON_INCENT_WALL with a
 * NonIncentAdapter. onCreate sets up the matching adapter, starts loading through a single
 * WallDataLoader and reports the opening to ClickTracker. The load callback sets the titles,
 * clears the image caches and hands the currency and offers to the adapter for the mode, and
 * retry() repeats the load. Offer taps either open VideoActivity or fetch the advertising id and
 * open the tracking URL with it. Leaving through back sends an OW_CLOSED broadcast.
 */
package com.veldavex.sdk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavex.sdk.NonIncentConfig;
import com.veldavex.sdk.R;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.SdkException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.server.api.ClickTracker;
import com.veldavex.sdk.server.api.WallDataLoader;
import com.veldavex.sdk.ui.adapter.NonIncentAdapter;
import com.veldavex.sdk.ui.adapter.OfferListAdapter;
import com.veldavex.sdk.ui.view.ErrorView;
import com.veldavex.sdk.utils.AdvertisingConfig;
import com.veldavex.sdk.utils.AppUtils;

import java.util.ArrayList;

public class VeldaVexWallActivity extends BaseActivity implements View.OnClickListener,
        NonIncentAdapter.NonIncentAdapterListener, OfferListAdapter.OfferListListener,
        ErrorView.ErrorViewListener {

    private TextView userInfoButton;
    private TextView headerTitle;
    private View contentView;
    private ProgressBar progressBar;
    private ErrorView errorView;
    /**
     * offerType decides which adapter exists, which loader call is made and which user id serves
     * as the token; it is set once, in onCreate.
     */
    public AdFormat offerType;
    private WallDataLoader wallLoader;

    // Adapters
    private NonIncentAdapter nonIncentAdapter;
    /**
     * Only the adapter matching offerType is created, and the other stays null; requestWall
     * touches only the matching one.
     */
    private OfferListAdapter offerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ot_activity_offer_toro_wall);

        // A missing extra leaves offerType null, and the switch in setupAdapter needs a value, so
        // launchers must set this extra.
        offerType = (AdFormat) getIntent().getSerializableExtra("bundle_offer_type");

        contentView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.loader_view);
        errorView = findViewById(R.id.error_view);
        userInfoButton = findViewById(R.id.user_info_btn);
        headerTitle = findViewById(R.id.header_title);

        tintProgressBar(this, progressBar);
        toggleViews(progressBar, contentView, false);

        AppUtils.lockOrientation(this);
        {
            errorView.setListener(this);
            setupAdapter(offerType);
            loadWall();
            userInfoButton.setOnClickListener(this);
            findViewById(R.id.header_close_btn).setOnClickListener(this);
        }
        AppUtils.unlockOrientation(this);

        ClickTracker clickTracker = new ClickTracker();
        // Records the wall opening with no offer, only its format.
        clickTracker.trackClick(null, offerType);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels any running wall load before teardown.
        if (wallLoader != null)
            wallLoader.cancel();
        super.onDestroy();
    }

    @Override
    public void retry() {
        loadWall();
    }

    private void loadWall() {
        try {

            // Created once and reused by retry(), so onDestroy cancels the loader that made the
            // latest request.
            if(wallLoader == null) {
                wallLoader = new WallDataLoader();
            }

            requestWall();

        } catch (SdkException e) {
            showError(e, errorView);
        }
    }


    private void requestWall() throws SdkException {
        WallDataLoader.WallDataCallback wallDataCallback = new WallDataLoader.WallDataCallback() {
            @Override
            public void onSuccess(String currency, int status, ArrayList<Offer> offers) {

                // NON_INCENT_WALL gets a fixed title, and every other format gets the
                // currency-formatted one.
                if (offerType == AdFormat.NON_INCENT_WALL)
                    headerTitle.setText(getString(R.string.ot_non_incent_title));
                else
                    headerTitle.setText(getString(R.string.ot_earn_currency, currency));

                Spanned balanceText = Html.fromHtml(getString(R.string.ot_my_currency, currency));
                userInfoButton.setText(balanceText);

                // The balance button is shown only on OFFER_WALL, where it opens UserInfoActivity.
                if (offerType == AdFormat.OFFER_WALL)
                    userInfoButton.setVisibility(View.VISIBLE);

                // Both image caches are cleared before the new offers are set, so their images are
                // loaded fresh rather than served from earlier results.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();

                if (offerType == AdFormat.OFFER_WALL) {
                    offerAdapter.setCurrency(currency);
                    offerAdapter.setOffers(offers);
                } else if (offerType == AdFormat.NON_INCENT_WALL) {
                    nonIncentAdapter.setCurrency(currency);
                    nonIncentAdapter.setOffers(offers);
                }

                toggleViews(progressBar, contentView, true);
            }

            @Override
            public void onError(SdkException e) {
                showError(e, errorView);
            }
        };

        // Any format other than OFFER_WALL takes the non-incent request.
        if (offerType == AdFormat.OFFER_WALL) {
            wallLoader.loadOffers(wallDataCallback);
        } else
            wallLoader.loadNonIncent(wallDataCallback);
    }

    /**
     * With loaded true, progress is hidden and content shown; false does the reverse, which is how
     * onCreate starts.
     */
    @Override
    public void toggleViews(View progress, View content, boolean loaded) {
        if (loaded) {
            progress.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (checkDebounce(false)) {
            updateLastClick();
            int id = v.getId();
            if (id == R.id.user_info_btn) {
                // Passes the session ids and always OFFER_WALL, the only mode in which this button
                // is made visible.
                SdkSession sdkSession = SdkSession.getInstance();
                String secret = sdkSession.getSecret();
                UserInfoActivity.start(this, sdkSession.getAppId(), secret,
                        sdkSession.getUserId(), AdFormat.OFFER_WALL);
            } else if (id == R.id.header_close_btn) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The broadcast is sent after super.onBackPressed(); the header close button also ends up
        // here.
        sendCallbackBroadcast("OW_CLOSED");
    }

    @Override
    public void onOfferClicked(final Offer offer) {

        // Video offers open the player only outside NON_INCENT_WALL; a non-incent offer with a
        // video URL still takes the link path below.
        if (!TextUtils.isEmpty(offer.getVideoUrl()) && offerType != AdFormat.NON_INCENT_WALL) {
            VideoActivity.launch(this, offer, SdkSession.getInstance().getUserId(),
                    VideoActivity.VideoType.OFFER_WALL);
        } else {
            // The spinner is shown only while no advertising id is cached, and the callback sets
            // it back to INVISIBLE whichever way the fetch ends.
            if (TextUtils.isEmpty(AdvertisingConfig.advertisingId))
                progressBar.setVisibility(View.VISIBLE);

            AppUtils.getAdvertisingId(this, new AdvertisingConfig.AdIdCallback() {
                @Override
                public void onAdIdReceived(String adId) {
                    VeldaVexWallActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(adId)) {
                        // The tracking URL is first combined with the token from getSecToken(),
                        // then the ad id is appended as a "gaid" query parameter after whatever
                        // query buildOfferUrl produced.
                        String url = AppUtils.buildOfferUrl(offer.getTrackingUrl(), getSecToken());
                        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                        uriBuilder.appendQueryParameter("gaid", adId);
                        AppUtils.openUri(VeldaVexWallActivity.this, uriBuilder.build());
                    } else {
                        // Without an advertising id the offer is not opened at all.
                        Toast.makeText(VeldaVexWallActivity.this,
                                "Can't get advertising ID!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void sendCallbackBroadcast(String callbackType) {
        // setAction replaces the "OTIntent" action given to the constructor, so receivers see the
        // CALLBACK_INTENT action, with the type string in the extra.
        Intent intent = new Intent("OTIntent");
        intent.putExtra("com.veldavex.callback_type", callbackType);
        intent.setAction("com.veldavex_video.sdk.CALLBACK_INTENT");
        // FLAG_RECEIVER_FOREGROUND, available from JELLY_BEAN, lets receivers run at foreground
        // priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        sendBroadcast(intent);
    }

    private void setupAdapter(AdFormat offerType) {
        ImageView ivProvidedBy = findViewById(R.id.offer_toro_image_footer);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) ivProvidedBy.getLayoutParams();
        TextView emptyView = findViewById(R.id.empty_view);
        ListView offerList = findViewById(R.id.offer_list);
        // Only OFFER_WALL moves the footer image to the right edge; a format other than these two
        // cases creates no adapter, leaving the list on its empty view.
        switch (offerType) {
            case OFFER_WALL:
                offerAdapter = new OfferListAdapter(VeldaVexWallActivity.this, this);
                offerList.setAdapter(offerAdapter);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ivProvidedBy.setLayoutParams(layoutParams);
                break;
            case NON_INCENT_WALL:
                nonIncentAdapter = new NonIncentAdapter(this, this);
                offerList.setAdapter(nonIncentAdapter);
                break;
        }

        offerList.setEmptyView(emptyView);
    }

    /**
     * The token is the SdkSession user id, except on NON_INCENT_WALL, which uses the user id from
     * NonIncentConfig.
     */
    private String getSecToken() {
        if (offerType == AdFormat.OFFER_WALL)
            return SdkSession.getInstance().getUserId();
        else if (offerType == AdFormat.NON_INCENT_WALL)
            return NonIncentConfig.getInstance().getUserId();
        else
            return SdkSession.getInstance().getUserId();
    }
}
