/*
 * An immutable bundle of one report's values, all set by the constructor; it checks nothing, so
 * any field may be null and offerId may be zero.
 */
package com.veldavex.sdk.model;

import java.util.ArrayList;

/** A missing-reward report: the form's fields, the offer and the attached images' paths. */
public class SupportRequest {
    private final String email;
    private final String description;
    /**
     * secToken, appId and userId travel exactly as the caller gives them; none are read from
     * SdkSession here.
     */
    private final String secToken;
    private final String appId;
    private final long offerId;
    private final String userId;
    /**
     * The caller's list itself is kept, not copied, so later changes to it show through
     * getImageUrls.
     */
    private final ArrayList<String> imageUrls;

    public SupportRequest(String email, String description, String secToken, String appId,
                          long offerId, String userId, ArrayList<String> imageUrls) {
        this.email = email;
        this.description = description;
        this.secToken = secToken;
        this.appId = appId;
        this.offerId = offerId;
        this.userId = userId;
        this.imageUrls = imageUrls;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public String getSecToken() {
        return secToken;
    }

    public String getAppId() {
        return appId;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }
}
