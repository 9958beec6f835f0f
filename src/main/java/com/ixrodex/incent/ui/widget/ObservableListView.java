/*
 * A ListView subclass that adds no behaviour of its own; its three constructors only pass their
 * arguments on to ListView, so it can be built from code or from an XML layout, with or without a
 * style.
 */
package com.ixrodex.incent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view that the app's paged lists (LoadMoreListView) build on.
 */
public class ObservableListView extends ListView {
  public ObservableListView(Context context) {
    super(context);
  }

  public ObservableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
