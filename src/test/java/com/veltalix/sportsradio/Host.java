/*
 * Drives Robolectric's main looper for the tests. waitUntil and runFor advance it in 10 ms steps
 * and sleep briefly between steps so background threads get real time. chooseMenuItem builds
 * MainActivity's options menu fresh and selects an item by its title.
 */
package com.veltalix.sportsradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.veltalix.sportsradio.activity.main.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part: runs the main looper with its clock moving, and picks toolbar menu items.
 */
final class Host {
  private Host() {
  }

  static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    // At most 1500 steps, which is 15 s of looper time and at least 7.5 s of real sleep, before
    // the assertion fails.
    for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
      step();
    }
    assertTrue("not reached in time", condition.getAsBoolean());
  }

  static void runFor(int millis) throws InterruptedException {
    // Integer division drops any remainder, so runFor(25) runs two steps.
    for (int i = 0; i < millis / 10; i++) {
      step();
    }
  }

  private static void step() throws InterruptedException {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    Thread.sleep(5);
  }

  /** Builds the options menu as the toolbar does and selects the item with this title. */
  static void chooseMenuItem(MainActivity activity, String title) {
    Menu menu = new PopupMenu(activity, null).getMenu();
    activity.onCreateOptionsMenu(menu);
    MenuItem item = find(menu, title);
    assertTrue("no menu item " + title, item != null);
    activity.onOptionsItemSelected(item);
  }

  static MenuItem find(Menu menu, String title) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      // Submenus are searched depth first, and a match inside a submenu wins over a submenu header
      // with the same title.
      MenuItem found = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
      if (found != null || title.equals(String.valueOf(item.getTitle()))) {
        return found != null ? found : item;
      }
    }
    return null;
  }
}
