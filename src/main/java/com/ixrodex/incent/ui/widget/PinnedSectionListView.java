/*
 * Draws the current section's header over the top of a ListView, and lays out and draws an index
 * bar inside the list, though neither view is a child of it. After each layout, the bar is
 * measured and placed along the right edge. Each draw first paints the rows, then the pinned
 * header, then the bar. Every touch is offered to the bar before the list, and the list also
 * implements SectionSelectListener, so a chosen section scrolls it to that position. The header
 * view is cached and rebuilt only when the section changes.
 */
package com.ixrodex.incent.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixrodex.incent.ui.widget.listener.SectionSelectListener;

/**
 * A list of sections whose current section header stays pinned at the top while its items
 * scroll, with an optional index bar on the right whose touches jump to a section.
 */
public class PinnedSectionListView extends ListView implements SectionSelectListener {

  /** An adapter that says which of its view types are section headers. */
  public interface PinnedSectionAdapter extends ListAdapter {
    boolean isItemViewTypePinned(int viewType);
  }

  /**
   * Not added as a child, so it is measured and laid out in onLayout, drawn in dispatchDraw and
   * fed touches in dispatchTouchEvent by hand; null means the list has no index bar.
   */
  private IndexBarView indexBarView;
  /**
   * The cached header view and the adapter position it was built for; -1 means no header has been
   * built yet, so getView gets no view to reuse the first time.
   */
  private View pinnedView;
  private int pinnedPosition = -1;

  public PinnedSectionListView(Context context) {
    super(context);
  }

  public PinnedSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setIndexBarView(IndexBarView indexBarView) {
    this.indexBarView = indexBarView;
    // The bar's size and place are set only in onLayout, so a new bar needs a layout pass before
    // it is drawn in the right spot.
    requestLayout();
  }

  @Override
  public void onSectionSelected(int position) {
    setSelection(position);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (indexBarView != null) {
      // The width comes from the bar's layout params when they give a positive width, else a
      // twelfth of the list's width; e.g. a 720-pixel list with MATCH_PARENT (-1) params gets a
      // 60-pixel bar spanning x 660 to 720.
      int width = indexBarView.getLayoutParams() != null && indexBarView.getLayoutParams().width > 0
          ? indexBarView.getLayoutParams().width : getWidth() / 12;
      indexBarView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
      indexBarView.layout(getWidth() - width, 0, getWidth(), getHeight());
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Rows are drawn first, so the pinned header and then the bar paint over them.
    super.dispatchDraw(canvas);
    View header = findPinnedView();
    if (header != null) {
      int save = canvas.save();
      // Clipping to the header's bounds keeps its drawing inside the strip at the top of the list.
      canvas.clipRect(0, 0, header.getWidth(), header.getHeight());
      header.draw(canvas);
      canvas.restoreToCount(save);
    }
    if (indexBarView != null) {
      int save = canvas.save();
      // The bar draws in its own coordinates, so the canvas is moved to where onLayout placed it.
      canvas.translate(indexBarView.getLeft(), indexBarView.getTop());
      indexBarView.draw(canvas);
      canvas.restoreToCount(save);
    }
  }

  /** The header of the section at the top of the list, laid out to the list's width. */
  private View findPinnedView() {
    ListAdapter adapter = getAdapter();
    // With no sectioned adapter, or no rows on screen, nothing is pinned.
    if (!(adapter instanceof PinnedSectionAdapter) || getChildCount() == 0) return null;
    PinnedSectionAdapter sections = (PinnedSectionAdapter) adapter;
    int position = getFirstVisiblePosition();
    // Walks back from the first visible row to the nearest header; e.g. with headers at 0 and 5
    // and row 7 at the top, it stops at 5. If no row at or above it is a header, position ends at
    // -1 and nothing is pinned.
    while (position >= 0 && !sections.isItemViewTypePinned(sections.getItemViewType(position))) {
      position--;
    }
    if (position < 0) return null;
    if (position != pinnedPosition || pinnedView == null) {
      // Rebuilt only for a new section, and once a view exists it is passed back for the adapter
      // to rebind instead of inflating a new one.
      pinnedView = sections.getView(position, pinnedPosition == -1 ? null : pinnedView, this);
      pinnedPosition = position;
    }
    // Measured on every draw at the list's exact width and its own natural height, so a change in
    // the list's width is picked up.
    pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
    return pinnedView;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // When the bar reports a touch as handled, the list never sees it, so it neither scrolls nor
    // selects.
    if (indexBarView != null && indexBarView.onTouchEvent(ev)) {
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }
}
