/*
 * Shared base for the response models, holding a list of T items and a request tag; both are plain
 * get/set fields that stay null until a setter is called.
 */
package com.ixrodex.incent.model;

import java.util.List;

public class BaseResponseModel<T> {
    private List<T> retrofitResponseArray;

    public List<T> getRetrofitResponseArray() {
        return retrofitResponseArray;
    }

    public void setRetrofitResponseArray(List<T> retrofitResponseArray) {
        this.retrofitResponseArray = retrofitResponseArray;
    }


    private String requestTag;

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }
}
