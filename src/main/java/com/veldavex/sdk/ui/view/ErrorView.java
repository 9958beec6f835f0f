/*
 * Error panel that starts hidden and appears with the text given to showMessage. A retry tap hides
 * it before calling the optional listener, so a retry that fails again can show a fresh message.
 */
package com.veldavex.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavex.sdk.R;

/** A failed load's message with a retry button; hidden until a message is shown. */
public class ErrorView extends LinearLayout implements View.OnClickListener {
    private final TextView messageText;
    private ErrorViewListener listener;

    public interface ErrorViewListener {
        void retry();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ot_error_view, this, true);
        messageText = findViewById(R.id.error_message);
        findViewById(R.id.error_retry_btn).setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setListener(ErrorViewListener listener) {
        this.listener = listener;
    }

    public void showMessage(String message) {
        messageText.setText(message);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Hiding comes first, so a listener that fails at once and calls showMessage again leaves
        // the panel visible.
        setVisibility(GONE);
        // Without a listener the tap still hides the panel.
        if (listener != null) listener.retry();
    }
}
