/*
 * Robolectric tests of MainActivity's standings tab against ApiStandIn, started on the port of the
 * api_url setting. Each test starts the server, launches the activity and waits through Host until
 * the loading overlay is gone. It then checks the table rows, the not-found view and what
 * LeagueSelectionStore keeps. Tests drive the tab through league and filter menu items, pull to
 * refresh, and pause with resume. One builds its own StandingsPresenter to see that cancel drops
 * an answer. The shared controller field lets stop close whatever activity a test left open before
 * the server stops.
 */
package com.veltalix.sportsradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.activity.main.MainActivity;
import com.veltalix.sportsradio.json.objects.StandingsModelInt;
import com.veltalix.sportsradio.json.objects.Team;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.theme.core.presenter.StandingsPresenter;
import app.theme.core.storage.LeagueSelectionStore;
import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class StandingsTabTest {
  private ApiStandIn standIn;
  /**
   * Set by launch or directly by a test; it stays null if no activity was built, which stop
   * checks.
   */
  private ActivityController<MainActivity> controller;

  @Before
  public void startStandIn() throws Exception {
    standIn = ApiStandIn.start(RuntimeEnvironment.getApplication().getString(R.string.api_url));
  }

  @After
  public void stop() {
    if (controller != null) {
      controller.close();
    }
    standIn.stop();
  }

  private MainActivity launch() throws InterruptedException {
    // setup takes the activity through to resumed, but the standings load is asynchronous, so the
    // overlay is awaited before anything is read.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    Host.waitUntil(this::loaded);
    return controller.get();
  }

  /** The tab hides its loading overlay once an answer or an error is in. */
  private boolean loaded() {
    return controller.get().findViewById(R.id.pageLoadingOverlay).getVisibility() == View.GONE;
  }

  private ListView table() {
    return controller.get().findViewById(R.id.standings_table);
  }

  private View notFound() {
    return controller.get().findViewById(R.id.not_found_view);
  }

  private List<String> rows() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < table().getAdapter().getCount(); i++) {
      // Each adapter item is a Team, and names are collected in adapter order, so assertions also
      // check the sort.
      names.add(((Team) table().getAdapter().getItem(i)).getName());
    }
    return names;
  }

  @Test
  public void startShowsTheFirstLeaguesStandingsByWinningPercentage() throws Exception {
    launch();

    // The first league's teams are ordered by winning percentage. The first start stores league 1
    // and filter 0.
    assertEquals(List.of("Desert Suns", "Bay City Mariners", "Harbor Hawks", "Lakeside Lumberjacks"), rows());
    assertEquals(View.GONE, notFound().getVisibility());
    LeagueSelectionStore store = new LeagueSelectionStore(controller.get());
    assertEquals(Integer.valueOf(1), store.getLeagueId());
    assertEquals(Integer.valueOf(0), store.getFilterId());
  }

  @Test
  public void failedLoadShowsTheErrorDialog() throws Exception {
    // With the server down before launch the load fails. The dialog appears and the overlay is
    // still hidden.
    standIn.stop();
    controller = Robolectric.buildActivity(MainActivity.class).setup();

    Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertTrue(loaded());
    // Restarted so that the After method's standIn.stop has a running server to stop.
    standIn = ApiStandIn.start(RuntimeEnvironment.getApplication().getString(R.string.api_url));
  }

  @Test
  public void pullToRefreshFetchesAgain() throws Exception {
    launch();
    SwipeRefreshLayout refreshLayout = controller.get().findViewById(R.id.swiperefresh);

    // The host runs no view animations, so the listener that ends the pull gesture is called here.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();

    // The tab itself must end the refreshing state. The reload is then shown by the request count
    // reaching 2.
    assertFalse(refreshLayout.isRefreshing());
    Host.waitUntil(() -> standIn.standingsRequests.get() == 2 && loaded());
    assertEquals(4, rows().size());
  }

  @Test
  public void choosingALeagueStoresItAndShowsItsStandings() throws Exception {
    MainActivity activity = launch();

    // chooseMenuItem picks the item by its title, and the load it starts is awaited before rows
    // are read.
    Host.chooseMenuItem(activity, "National League");
    Host.waitUntil(this::loaded);
    assertEquals(List.of("Prairie Dogs", "River Otters", "Mountain Goats"), rows());

    // The stored league is the one the tab shows when it starts again.
    controller.close();
    // launch replaces controller, so the After method closes this second activity.
    launch();
    assertEquals(List.of("Prairie Dogs", "River Otters", "Mountain Goats"), rows());
  }

  @Test
  public void leagueWithoutRowsShowsTheNotFoundView() throws Exception {
    MainActivity activity = launch();

    Host.chooseMenuItem(activity, "Winter League");
    Host.waitUntil(this::loaded);
    assertEquals(View.VISIBLE, notFound().getVisibility());
    assertEquals(View.GONE, table().getVisibility());
    // The tab records in the league_selection preferences that a league with no rows is
    // off-season.
    assertTrue(activity.getSharedPreferences("league_selection", 0).getBoolean("offseason", false));
  }

  @Test
  public void choosingAFilterStoresItAndShowsTheFilteredRows() throws Exception {
    MainActivity activity = launch();

    Host.chooseMenuItem(activity, "AL West");
    Host.waitUntil(this::loaded);
    assertEquals(List.of("Desert Suns", "Lakeside Lumberjacks"), rows());
    // The stored filter id becomes 2 for this division, where the first load stored 0.
    assertEquals(Integer.valueOf(2), new LeagueSelectionStore(activity).getFilterId());
  }

  @Test
  public void appearingAgainAnswersFromTheLastResponseForTheSameRequest() throws Exception {
    launch();
    // The first answer stored its filter, so the next request names it and is a new one.
    controller.pause().resume();
    Host.waitUntil(() -> standIn.standingsRequests.get() == 2 && loaded());

    // This resume repeats the previous request. The answer comes from the last response, so the
    // overlay is already gone and the count stays 2 even after 300 ms.
    controller.pause().resume();
    assertTrue(loaded());
    Host.runFor(300);
    assertEquals(2, standIn.standingsRequests.get());
    assertEquals(4, rows().size());
  }

  @Test
  public void cancelDropsTheLateAnswer() throws Exception {
    MainActivity activity = launch();
    List<String> calls = new ArrayList<>();
    // A presenter separate from the activity's own, recording which StandingsView callbacks fire
    // and in what order.
    StandingsPresenter presenter = new StandingsPresenter(new StandingsPresenter.StandingsView() {
      @Override
      public void updateStandings(StandingsModelInt standingsModel, boolean applyFilter) {
        calls.add("updateStandings");
      }

      @Override
      public void onStandingsReceived(StandingsModelInt standingsModel, boolean applyFilter) {
        calls.add("onStandingsReceived");
      }

      @Override
      public void onError(String errorMessage) {
        calls.add("onError");
      }
    }, activity, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));

    presenter.reload(false);
    // cancel falls between the two reloads. Only one onStandingsReceived may arrive, and any
    // updateStandings or onError fails the test.
    presenter.cancel();
    presenter.reload(false);
    Host.waitUntil(() -> !calls.isEmpty());
    // The extra 300 ms gives an answer to the cancelled request time to arrive and show up in
    // calls.
    Host.runFor(300);
    assertEquals(List.of("onStandingsReceived"), calls);
  }
}
