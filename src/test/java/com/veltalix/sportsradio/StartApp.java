/*
 * Launches MainActivity against ApiStandIn and prints the title, the selected league and each
 * table row's two text lines. The server is stopped in finally, and try-with-resources closes the
 * controller even if waiting or printing throws.
 */
package com.veltalix.sportsradio;

import android.widget.ListView;
import android.widget.TextView;

import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

/**
 * The start: runs the stand-in, launches MainActivity as the host does and prints what the screen
 * shows once the standings are in. Run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    ApiStandIn standIn = ApiStandIn.start(RuntimeEnvironment.getApplication().getString(R.string.api_url));
    try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = controller.get();
      ListView table = activity.findViewById(R.id.standings_table);
      // Waits for the first rows rather than the overlay, since only rows are printed.
      Host.waitUntil(() -> table.getAdapter().getCount() > 0);

      System.out.println(activity.getTitle() + " - " + activity.getLeaguesModel().getSelectedLeague().getName());
      for (int i = 0; i < table.getAdapter().getCount(); i++) {
        // Each row view is built fresh from the adapter with no recycled view, then its text1 and
        // text2 are read.
        android.view.View row = table.getAdapter().getView(i, null, table);
        System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText()
            + "  " + ((TextView) row.findViewById(android.R.id.text2)).getText());
      }
    } finally {
      standIn.stop();
    }
  }
}
