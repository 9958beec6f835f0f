/*
 * ImageView that keeps the width from normal measurement and derives its height from the
 * drawable's aspect ratio.
 */
package com.ixrodex.incent.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoFitImageView extends ImageView {

    public AutoFitImageView(Context context) {
        this(context,null);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public AutoFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constraint：在满足宽度的情况下，让高度自适应
     *
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getDrawable() != null){
            Drawable drawable = getDrawable();
            int width = getMeasuredWidth();
            // Integer arithmetic with the multiplication first: a width of 300 and a 200x100
            // drawable give 300*100/200 = 150.
            int height = width * drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
            setMeasuredDimension(width,height);
        }
    }
}
