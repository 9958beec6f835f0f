/*
 * Static helpers shared by the SDK tests: started and opened wait for the next started activity
 * and build it, loaded waits for a screen's content view, and text and row read views.
 */
package com.veldavex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodex.incent.start.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the screen or link that the SDK opens next, and reads and taps the SDK's screens. */
class Screens {
  static Intent started() throws Exception {
    // A one-element array lets the lambda keep the intent it finds, because a lambda can capture
    // only effectively final locals.
    Intent[] next = {null};
    // getNextStartedActivity removes the intent it returns, so every call consumes one start.
    Phone.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    return next[0];
  }

  static <T extends Activity> T opened(Class<T> type) throws Exception {
    Intent next = started();
    assertEquals(type.getName(), next.getComponent().getClassName());
    // The captured intent is replayed into a new Robolectric activity that is taken through
    // create, start and resume.
    return Robolectric.buildActivity(type, next).setup().get();
  }

  static void loaded(Activity screen) throws Exception {
    Phone.waitFor(() -> screen.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /** The list's row at the position, as the list would show it. */
  static View row(Activity screen, int position) {
    ListView list = screen.findViewById(R.id.offer_list);
    // A fresh row is built from the adapter with no view to reuse, so the row can be read even if
    // the list has not laid it out.
    return list.getAdapter().getView(position, null, list);
  }
}
