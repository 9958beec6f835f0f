/*
 * Serializable response holding one error_country string, with a plain getter and setter.
 */
package com.ixrodex.incent.model;

import java.io.Serializable;

public class NetworkStatus extends BaseResponseModel implements Serializable {
    public String getError_country() {
        return error_country;
    }

    public void setError_country(String error_country) {
        this.error_country = error_country;
    }

    private String error_country;

}
