/*
 * A Serializable holder that Gson fills from the server's JSON; the SerializedName annotations map
 * the snake_case keys onto the fields, while id, title, description and link use their own names
 * as keys. Nothing sets a field after parsing, so an offer is read-only once built, and a key
 * missing from the JSON leaves zero, false or null.
 */
package com.veldavex.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An offer of the wall, as the server sends it. */
public class Offer implements Serializable {
    /**
     * A long, like the offer ids in SupportRequest, UserInfoItem and EventSender.
     */
    private long id;
    private String title;
    private String description;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("reward_amount")
    private double rewardAmount;
    @SerializedName("tracking_url")
    private String trackingUrl;
    private String link;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("banner_url")
    private String bannerUrl;
    @SerializedName("auto_install")
    private boolean autoInstall;
    @SerializedName("rewarded_auto_install")
    private boolean rewardedAutoInstall;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getLink() {
        return link;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isRewardedAutoInstall() {
        return rewardedAutoInstall;
    }
}
