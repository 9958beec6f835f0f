/*
 * Holds one invite config entry as a serializable record: the invite count, a coin amount, two
 * info strings, a status code and two icon fields. Each member is a plain get/set pair with no
 * checks.
 */
package com.ixrodex.incent.model;

import java.io.Serializable;

public class InviteConfigDetail extends BaseResponseModel implements Serializable {
    public int getInvite_num() {
        return invite_num;
    }

    public void setInvite_num(int invite_num) {
        this.invite_num = invite_num;
    }

    private int invite_num;

    public String getInvite_coin() {
        return invite_coin;
    }

    public void setInvite_coin(String invite_coin) {
        this.invite_coin = invite_coin;
    }

    public String getInvite_info_1() {
        return invite_info_1;
    }

    public void setInvite_info_1(String invite_info_1) {
        this.invite_info_1 = invite_info_1;
    }

    public String getInvite_info_2() {
        return invite_info_2;
    }

    public void setInvite_info_2(String invite_info_2) {
        this.invite_info_2 = invite_info_2;
    }

    public int getInvite_status() {
        return invite_status;
    }

    public void setInvite_status(int invite_status) {
        this.invite_status = invite_status;
    }

    /**
     * The coin amount is kept as text rather than a number, so callers get it exactly as set.
     */
    private String invite_coin;
    private String invite_info_1;
    private String invite_info_2;
    private int invite_status;
    /**
     * The two icons have different types: icon is an int, while finishIcon is a String.
     */
    private int icon;
    private String finishIcon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getFinishIcon() {
        return finishIcon;
    }

    public void setFinishIcon(String finishIcon) {
        this.finishIcon = finishIcon;
    }
}
