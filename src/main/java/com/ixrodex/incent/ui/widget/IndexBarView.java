/*
 * Vertical index bar that draws section titles evenly spaced. While a touch that began on it is
 * held and dragged, it maps the touch Y to a section and tells the bound list to jump to that
 * section's position. bindData must run before drawing or touching, because it supplies the
 * titles, the positions, the listener and the paint. sectionTitles and sectionPositions are
 * parallel lists: title i maps to list position sectionPositions.get(i).
 */
package com.ixrodex.incent.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrodex.incent.R;
import com.ixrodex.incent.reward.CommonUtils;
import com.ixrodex.incent.ui.widget.listener.SectionSelectListener;

import java.util.ArrayList;

public class IndexBarView extends View {
    private ArrayList<String> sectionTitles;
    public ArrayList<Integer> sectionPositions;
    private boolean touching = false;
    /**
     * -1 means no section is selected; it is set again on every press or drag that stays inside.
     */
    private int selectedIndex = -1;
    private float touchY;
    private float topMargin;
    private SectionSelectListener listener;
    private Paint paint;

    private Context context;
    public IndexBarView(Context context) {
        super(context);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The list view is stored as the SectionSelectListener that receives the chosen list
     * positions.
     */
    public void bindData(PinnedSectionListView listView, ArrayList<String> sectionTitles, ArrayList<Integer> sectionPositions){
        this.sectionTitles = sectionTitles;
        this.sectionPositions = sectionPositions;
        this.listener = listView;

        // topMargin in pixels; it offsets the first slot in both drawing and hit-testing.
        topMargin = CommonUtils.dpToPx(context, 12.0F);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.default_text_color_black));
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(R.dimen.default_small_text_size));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(sectionTitles != null && sectionTitles.size() > 1) {
            // Slot height per title: a 600px-high view with topMargin 36px and 12 titles gives
            // (600 - 144) / 12 = 38px. A single title is never drawn, because of the size > 1
            // check.
            float height = ((getMeasuredHeight() - 4 * topMargin) / sectionTitles.size());
            for(int i = 0 ; i < sectionTitles.size(); i++){
                float textWidth = paint.measureText(getSectionTitle(i));
                float x = (getMeasuredWidth() - textWidth)/2;
                // Each title is centred horizontally; its baseline sits at 2*topMargin + i*slot +
                // descent.
                canvas.drawText(getSectionTitle(i),x,topMargin + (i*height) + paint.descent() + topMargin,paint);
            }
        }
        super.onDraw(canvas);
    }

    public String getSectionTitle(int index){
        return sectionTitles.get(index);
    }

    private boolean isTouchInside(float x, float y){
        // Compares event coordinates with this view's position in its parent (getLeft, getTop);
        // any x at least getLeft() minus the width is accepted.
        return (x >= getLeft() - getMeasuredWidth() && y >= getTop() && y <= getTop() + getMeasuredHeight());
    }

    private void updateSelection(float y){
        this.touchY = y;
        // Same slot height as onDraw, cast toward zero. With y - getTop() - topMargin = 100 and
        // slot 38, the index is 2. Indices at or past the title count do not notify the listener.
        selectedIndex = (int) ((this.touchY - getTop() - topMargin) / ((getMeasuredHeight() - 4 * topMargin) /sectionTitles
                .size()));
        if(selectedIndex >=0 && selectedIndex < sectionTitles.size()){
            int position = sectionPositions.get(selectedIndex);
            listener.onSectionSelected(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInside(e.getX(), e.getY()))
                {
                    // Marks a gesture that began inside; MOVE events update the selection only
                    // while this is set.
                    touching = true;
                    updateSelection(e.getY());
                    // Returning true keeps MOVE and UP events coming to this view.
                    return true;
                }
                selectedIndex = -1;
                return false;

            case MotionEvent.ACTION_MOVE:
                if (touching)
                {
                    if (isTouchInside(e.getX(), e.getY()))
                    {
                        updateSelection(e.getY());
                        return true;
                    }
                    selectedIndex = -1;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touching)
                {
                    // UP ends the gesture and clears the selection but still returns false.
                    touching = false;
                    selectedIndex = -1;
                }
                break;
        }

        return false;
    }
}
