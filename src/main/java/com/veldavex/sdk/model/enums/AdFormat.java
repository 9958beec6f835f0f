/*
 * Each constant carries a fixed int that getValue returns; e.g. SURVEYS gives 3, its ordinal plus
 * one.
 */
package com.veldavex.sdk.model.enums;

/**
 * The SDK's formats. Their values are one-based and follow the order of the constants, since
 * UserInfoActivity maps a value back by position.
 */
public enum AdFormat {
    OFFER_WALL(1),
    NON_INCENT_WALL(2),
    SURVEYS(3),
    REWARDED_VIDEO(4);

    private final int value;

    AdFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
