/*
 * Shows a dated list of user info items for a currency. start() passes the app id, secret, user id
 * and ad format as extras, and onCreate builds a UserInfoAdapter for that format and calls
 * loadUserInfo(). The single UserInfoLoader reports through a callback that sets both titles,
 * fills and sorts the adapter, and swaps the progress bar for the content. Errors go to the
 * ErrorView, whose retry() reloads through the same loader, and onDestroy cancels it.
 */
package com.veldavex.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.exception.SdkException;
import com.veldavex.sdk.model.UserInfoItem;
import com.veldavex.sdk.model.enums.AdFormat;
import com.veldavex.sdk.server.api.UserInfoLoader;
import com.veldavex.sdk.ui.adapter.UserInfoAdapter;
import com.veldavex.sdk.ui.view.ErrorView;
import com.veldavex.sdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        ErrorView.ErrorViewListener {

    private String appId;
    private String secret;
    private String userId;
    private AdFormat toolType;

    private TextView headerTitle;
    private TextView currencyTitle;
    private ErrorView errorView;
    private View contentView;
    private ProgressBar progressBar;

    // Adapters
    private UserInfoAdapter userInfoAdapter;

    private UserInfoLoader userInfoLoader;


    public static void start(Context context, String appId, String secret, String userId,
                             AdFormat toolType) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("app_id_info_key", appId);
        bundle.putString("secret_info_key", secret);
        bundle.putString("user_id_info_key", userId);
        // The format travels as its int value, and onCreate maps it back by position.
        bundle.putInt("tool_type_key", toolType.getValue());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_ot_user_info);

        contentView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.loader_view);
        errorView = findViewById(R.id.error_view);
        currencyTitle = findViewById(R.id.title_currency);
        headerTitle = findViewById(R.id.header_title);
        ListView offerList = findViewById(R.id.offer_list);
        TextView emptyView = findViewById(R.id.empty_view);

        Bundle bundle = getIntent().getExtras();
        // The extras are read without a null check, so this activity relies on being launched
        // through start().
        appId = bundle.getString("app_id_info_key");
        secret = bundle.getString("secret_info_key");
        userId = bundle.getString("user_id_info_key");
        int toolTypeInt = bundle.getInt("tool_type_key");
        // Assumes getValue() is one more than the constant's position: value 1 maps to
        // values()[0], while a value of 0 would index -1.
        toolType = AdFormat.values()[toolTypeInt - 1];

        tintProgressBar(this, progressBar);
        // Content stays hidden behind the progress bar until onSuccess calls toggleViews with
        // true.
        toggleViews(progressBar, contentView, false);

        // Orientation is locked while the listener, adapter, first request and close button are
        // set up, then unlocked.
        AppUtils.lockOrientation(this);
        {
            errorView.setListener(this);
            offerList.setEmptyView(emptyView);
            userInfoAdapter = new UserInfoAdapter(this, toolType);
            offerList.setAdapter(userInfoAdapter);
            loadUserInfo();
            findViewById(R.id.header_close_btn).setOnClickListener(this);
        }
        AppUtils.unlockOrientation(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the loader before teardown, if one was created.
        if (userInfoLoader != null)
            userInfoLoader.cancel();
        super.onDestroy();
    }

    @Override
    public void retry() {
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        if (checkDebounce(false)) {
            updateLastClick();
            if (v.getId() == R.id.header_close_btn) {
                onBackPressed();
            }
        }
    }

    private void loadUserInfo() {
        try {

            // Created once and reused on every retry, so onDestroy cancels the same loader that
            // made the latest request.
            if(userInfoLoader == null) {
                userInfoLoader = new UserInfoLoader();
            }

            requestUserInfo();

        } catch (SdkException e) {
            showError(e, errorView);
        }
    }

    private void requestUserInfo() throws SdkException {
        userInfoLoader.load(new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onSuccess(String currency, ArrayList<UserInfoItem> items) {
                headerTitle.setText(getString(R.string.ot_your_currency,
                        currency));

                currencyTitle.setText(capitalize(currency));

                userInfoAdapter.setCurrency(currency);
                userInfoAdapter.setItems(items);

                // Descending order by date, because rhs is compared to lhs. For example, an entry
                // dated the 5th sorts before one dated the 3rd. Entries without a date go last.
                userInfoAdapter.sort(new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((UserInfoItem) lhs, (UserInfoItem) rhs);
                    }

                    public int compareItems(UserInfoItem lhs, UserInfoItem rhs) {
                        try {
                            // If either date is null, this compareTo call throws, and the fallback
                            // scores a missing date as 1. A dateless lhs against a dated rhs gives
                            // 1 - 0 = 1, so lhs sorts after rhs; two missing dates give 0.
                            return rhs.getDate().compareTo(lhs.getDate());
                        } catch (Exception e) {
                            return (lhs.getDate() == null ? 1 : 0) - (rhs.getDate() == null ? 1 : 0);
                        }
                    }
                });

                toggleViews(progressBar, contentView, true);
            }

            @Override
            public void onError(SdkException e) {
                showError(e, errorView);
            }
        }, appId, secret, userId);
    }

    /**
     * Uppercases only the first character, so "coins" becomes "Coins"; an empty string is returned
     * unchanged, and null would throw on isEmpty().
     */
    private String capitalize(String str) {
        if (str.isEmpty()) return str;
        str.charAt(0);
        String first = str.substring(0, Math.min(str.length(), 1));
        String rest = str.substring(1, str.length());
        return first.toUpperCase() + rest;
    }
}
