/*
 * A callback for an index bar; PinnedSectionListView implements it by selecting the given
 * position.
 */
package com.ixrodex.incent.ui.widget.listener;

/**
 * Told which list position an index bar's section starts at when the user touches the section.
 */
public interface SectionSelectListener {
  void onSectionSelected(int position);
}
