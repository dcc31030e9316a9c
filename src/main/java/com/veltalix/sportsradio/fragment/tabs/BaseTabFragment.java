/*
 * Ties a Fragment's lifecycle to MainActivity and leaves the data and toolbar work to subclasses.
 * onAttach stores the host cast to MainActivity, so that must be the hosting activity. initTab
 * registers the tab as current and then loads, and onResume and onPause forward to onViewAppeared
 * and onViewDisappeared.
 */
package com.veltalix.sportsradio.fragment.tabs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veltalix.sportsradio.activity.main.MainActivity;
import com.veltalix.sportsradio.json.objects.ConferencesModel;

/**
 * A tab of MainActivity. The tab calls initTab once its views exist; it then hears
 * onViewAppeared and onViewDisappeared as it resumes and pauses.
 */
public abstract class BaseTabFragment extends Fragment {
  protected MainActivity mainActivity;
  /** Set once the tab has shown data. */
  protected boolean loaded;
  /** Makes the next appearance load again, as on first display. */
  protected boolean forceReload;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if any other activity hosts the tab.
    mainActivity = (MainActivity) context;
  }

  protected void initTab() {
    // setCurrentTab comes before reloadData, so every menu MainActivity builds from this point on
    // reads this tab.
    mainActivity.setCurrentTab(this);
    reloadData();
  }

  @Override
  public void onResume() {
    super.onResume();
    onViewAppeared();
  }

  @Override
  public void onPause() {
    super.onPause();
    onViewDisappeared();
  }

  public abstract void onViewAppeared();

  public abstract void onViewDisappeared();

  public abstract void setUserVisible(boolean visible);

  public abstract boolean hasLeagueFilter();

  public abstract void onTabHidden();

  public abstract void scrollToTop();

  public abstract boolean isLoading();

  public abstract void onTabVisibilityChanged(boolean visible);

  public abstract void reloadData();

  public abstract void onLeagueSelected(int sportId, int leagueId);

  public abstract ConferencesModel getConferences();

  public abstract void onFilterSelected(int filterGroup, int filterIndex);

  public abstract boolean hasMoreData();
}
