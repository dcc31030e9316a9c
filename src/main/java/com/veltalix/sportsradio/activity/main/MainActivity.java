/*
 * Hosts the tabs and owns the toolbar. A tab reports itself through setCurrentTab, setLeague and
 * updateToolbar, and onCreateOptionsMenu builds the League menu, the Filter menu and the radio
 * item from those flags, the LeaguesModel and the tab's ConferencesModel. League and filter
 * choices go back to the current tab; the radio item opens TeamRadioStationModalPanel. A picked
 * station returns through onRadioStationSelected, is passed through PlaylistUrlExtractor when it
 * is a playlist, and ends in onStationLoaded as a PLAY intent to RadioService. RadioService's
 * local broadcasts come back through resultReceiver.
 */
package com.veltalix.sportsradio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.fragment.tabs.BaseTabFragment;
import com.veltalix.sportsradio.fragment.tabs.StandingsTabFragment;
import com.veltalix.sportsradio.fragment.tabs.TeamRadioStationModalPanel;
import com.veltalix.sportsradio.json.objects.ConferencesModel;
import com.veltalix.sportsradio.json.objects.Filter;
import com.veltalix.sportsradio.json.objects.League;
import com.veltalix.sportsradio.json.objects.LeaguesModel;
import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;
import com.veltalix.sportsradio.mediaPlayer.PlaybackState;
import com.veltalix.sportsradio.mediaPlayer.PlaylistUrlExtractor;
import com.veltalix.sportsradio.mediaPlayer.RadioService;
import com.veltalix.sportsradio.toolbar.AppToolbarUtility;

import java.util.List;

import app.theme.core.storage.LeagueSelectionStore;

/**
 * The start: hosts the standings tab, its toolbar menus and the radio panel, and hands the chosen
 * station to RadioService.
 */
public class MainActivity extends AppCompatActivity
    implements TeamRadioStationModalPanel.OnRadioStationSelectedListener, AppToolbarUtility.StationLoadedListener {

  /**
   * Item ids are list indices, so a league at index 3 has the same id as RADIO_ITEM;
   * onOptionsItemSelected tests the group first, which keeps the two apart.
   */
  private static final int LEAGUE_GROUP = 1;
  private static final int FILTER_GROUP = 2;
  private static final int RADIO_ITEM = 3;

  private BaseTabFragment currentTab;
  private LeaguesModel leaguesModel;
  private LeagueSelectionStore leagueSelectionStore;
  private ProgressBar loadingIndicator;
  private String toolbarTitle;
  private boolean showLeagueMenu;
  private boolean showRadio;
  private boolean showFilterMenu;

  private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Any result other than the error only rebuilds the menu, so the radio item picks up the
      // playing station's name or falls back to Radio.
      if ("com.example.sportsradio.mediaPlayer.RESULT_ERROR".equals(intent.getStringExtra("result"))) {
        showErrorDialog("Error", "The radio station could not be played.");
      } else {
        refreshToolbar();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    loadingIndicator = findViewById(R.id.loading_indicator);
    leagueSelectionStore = new LeagueSelectionStore(this);
    // The receiver is registered before any tab exists and removed in onDestroy, so results arrive
    // for the whole life of the activity.
    LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,
        new IntentFilter("com.example.sportsradio.mediaPlayer.RECEIVERRESULT"));

    // On recreation the fragment manager restores the tab by itself; adding it here as well would
    // stack a second tab.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.tab_container, new StandingsTabFragment()).commit();
    }
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    super.onDestroy();
  }

  public void setCurrentTab(BaseTabFragment tab) {
    currentTab = tab;
  }

  public void setLeague(LeaguesModel leaguesModel) {
    this.leaguesModel = leaguesModel;
  }

  public LeaguesModel getLeaguesModel() {
    return leaguesModel;
  }

  /**
   * Rebuilds the menus from the current league, filter and playback state.
   */
  public void refreshToolbar() {
    // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, which reads the
    // flags and PlaybackState afresh.
    invalidateOptionsMenu();
  }

  public void resetToolbar() {
    // Before any call to updateToolbar, the title falls back to the app name.
    setTitle(toolbarTitle != null ? toolbarTitle : getString(R.string.app_name));
  }

  /**
   * The second, third and last flags stand for toolbar items this app does not have.
   */
  public void updateToolbar(String title, boolean showLeagueMenu, boolean ignored1, boolean ignored2,
                            boolean showRadio, boolean showFilterMenu, boolean ignored3) {
    this.toolbarTitle = title;
    this.showLeagueMenu = showLeagueMenu;
    this.showRadio = showRadio;
    this.showFilterMenu = showFilterMenu;
    // The fields are set before these two calls because both of them read them.
    resetToolbar();
    refreshToolbar();
  }

  public void setLoadingVisible(boolean visible) {
    loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Stand-in for the ad service, which this app does not have: no ad is ever loaded.
   */
  public boolean isAdLoaded() {
    return false;
  }

  public void showErrorDialog(String title, String message) {
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.close, null)
        .show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // With no current tab, or a tab that has no data yet, conferences is null and neither the
    // Filter menu nor the radio item is added.
    ConferencesModel conferences = currentTab != null ? currentTab.getConferences() : null;

    if (showLeagueMenu && leaguesModel != null) {
      SubMenu leagueMenu = menu.addSubMenu("League");
      List<League> leagues = leaguesModel.getLeagues();
      for (int i = 0; i < leagues.size(); i++) {
        // The item's id and order are its index in getLeagues, which onOptionsItemSelected uses to
        // find the League again.
        leagueMenu.add(LEAGUE_GROUP, i, i, leagues.get(i).getName());
      }
    }

    if (showFilterMenu && conferences != null && conferences.getFilters() != null) {
      SubMenu filterMenu = menu.addSubMenu("Filter");
      List<Filter> filters = conferences.getFilters();
      for (int i = 0; i < filters.size(); i++) {
        filterMenu.add(FILTER_GROUP, i, i, filters.get(i).getName());
      }
    }

    // The item shows the playing station's name, and shows Radio when nothing plays or no station
    // is set.
    if (showRadio && conferences != null) {
      String title = PlaybackState.playing && PlaybackState.radioStation != null
          ? PlaybackState.radioStation.getName() : "Radio";
      menu.add(Menu.NONE, RADIO_ITEM, Menu.NONE, title).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getGroupId() == LEAGUE_GROUP) {
      // The id is read as an index into the current leaguesModel, so that list must not change
      // between building the menu and the tap.
      League league = leaguesModel.getLeagues().get(item.getItemId());
      currentTab.onLeagueSelected(league.getSportId(), league.getLeagueId());
    } else if (item.getGroupId() == FILTER_GROUP) {
      // The filter group argument is always 0; the item id is the index into getFilters.
      currentTab.onFilterSelected(0, item.getItemId());
    } else if (item.getItemId() == RADIO_ITEM) {
      ConferencesModel conferences = currentTab.getConferences();
      TeamRadioStationModalPanel panel = new TeamRadioStationModalPanel();
      // The panel receives the tab's current rows and stations and calls this activity back when a
      // station is picked.
      panel.setTeams(conferences.getRows(), conferences.getRadioStations(), this, leagueSelectionStore);
      panel.show(getSupportFragmentManager(), "radio");
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * A .pls or .m3u playlist is resolved to its stream first; any other URL is played as it is.
   */
  @Override
  public void onRadioStationSelected(Team t, RadioStation rs) {
    String extension = PlaylistUrlExtractor.getExtension(rs.getUrl());
    // The comparison is exact against pls and m3u. Any other value
    // PlaylistUrlExtractor.getExtension returns, null included, skips the extractor.
    if ("pls".equals(extension) || "m3u".equals(extension)) {
      new PlaylistUrlExtractor(this, rs, t).execute(rs.getUrl());
    } else {
      onStationLoaded(rs, t);
    }
  }

  @Override
  public void onStationLoaded(RadioStation station, Team team) {
    // The station and the team travel as Parcelable extras named radioStation and team, and the
    // PLAY action goes in the action extra.
    Intent intent = new Intent(this, RadioService.class);
    intent.putExtra("action", "com.example.sportsradio.mediaPlayer.PLAY");
    intent.putExtra("radioStation", station);
    intent.putExtra("team", team);
    startService(intent);
  }
}
