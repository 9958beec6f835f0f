/*
 * Panel with a tips text and a button, looked up by the ids tips_text and tips_btn in its inflated
 * layout. Setters return this so calls can be chained. attachTo moves the panel into a container
 * and fills it, and a button click reports the stored retry code to the OnRetryListener.
 */
package com.ixrodex.incent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodex.incent.R;

public class LoadingTipsView extends LinearLayout implements View.OnClickListener{
    /**
     * 0 until setRetryCode is called.
     */
    private int retryCode;

    public LoadingTipsView(Context context) {
        super(context);
    }

    public LoadingTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingTipsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LoadingTipsView setTipsText(String text){
        ((TextView)findViewById(R.id.tips_text)).setText(text);
        return this;
    }

    public LoadingTipsView setButtonText(String text){
        ((TextView)findViewById(R.id.tips_btn)).setText(text);
        return this;
    }

    public LoadingTipsView setRetryCode(int retryCode){
        this.retryCode = retryCode;
        return this;
    }

    public LoadingTipsView attachTo(ViewGroup container){
        if(container != null) {
            // A view can have only one parent, so it is first detached from its current one;
            // addView would otherwise throw IllegalStateException.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));
        }
        return this;
    }

    private OnRetryListener retryListener;

    public LoadingTipsView setOnRetryListener(OnRetryListener listener){
        // The button's click listener is attached only here; without this call, clicks reach no
        // listener.
        findViewById(R.id.tips_btn).setOnClickListener(this);
        this.retryListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Reports the code held at click time, so a later setRetryCode changes what the next click
        // sends.
        if(retryListener != null)
            retryListener.onRetry(retryCode);
    }

    public interface OnRetryListener{
        public void onRetry(int code);
    }
}
