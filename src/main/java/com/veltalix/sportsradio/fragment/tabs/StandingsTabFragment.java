/*
 * Shows the standings table for the currently selected league inside a tab. StandingsPresenter
 * fetches the data and reports back through the StandingsView callbacks. When the tab appears, the
 * league list is rebuilt from string resources and the stored selection, and a load is started.
 * Results reach onStandingsReceived, which saves the league and filter choice to
 * LeagueSelectionStore; updateStandings then merges the rows into one StandingsModel and toggles
 * the table, the not-found view and the loading indicators. onCreateView must run first, because
 * it binds the views and creates the store, adapter and presenter that the other methods use.
 */
package com.veltalix.sportsradio.fragment.tabs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.json.objects.ConferencesModel;
import com.veltalix.sportsradio.json.objects.Filter;
import com.veltalix.sportsradio.json.objects.League;
import com.veltalix.sportsradio.json.objects.LeaguesModel;
import com.veltalix.sportsradio.json.objects.StandingsModel;
import com.veltalix.sportsradio.json.objects.StandingsModelInt;
import com.veltalix.sportsradio.widgets.loadingOverlay.LoadingOverlay;
import com.veltalix.sportsradio.widgets.notFound.NotFoundView;

import app.theme.core.storage.LeagueSelectionStore;
import app.theme.core.presenter.StandingsPresenter;
import app.theme.core.adapter.StandingsAdapter;

public class StandingsTabFragment extends BaseTabFragment implements StandingsPresenter.StandingsView {

  private static final String TAG = StandingsTabFragment.class.getSimpleName();
  private StandingsPresenter presenter;
  private StandingsAdapter standingsAdapter;
  private StandingsModel standingsModel;
  private LeagueSelectionStore leagueSelectionStore;
  /**
   * leagueId and sportId hold the league of the last rows shown by updateStandings; onViewAppeared
   * compares them with the current selection.
   */
  private Integer leagueId;
  private Integer sportId;

  @BindView(R.id.standings_table)
  ListView standingsTable;

  @BindView(R.id.swiperefresh)
  SwipeRefreshLayout refreshLayout;

  @BindView(R.id.pageLoadingOverlay)
  LoadingOverlay loadingOverlay;

  @BindView(R.id.not_found_view)
  NotFoundView notFoundView;

  private Unbinder unbinder;

  @Override
  public void onViewAppeared() {
    Log.d(TAG, "inside viewDidAppear");
    notFoundView.setVisibility(View.GONE);
    // Rebuilds the leagues model from the resource array on every appearance, preselecting the
    // sport and league saved in the store.
    mainActivity.setLeague(
        LeaguesModel.build(
            mainActivity.getResources()
                .getStringArray(R.array.leagues),
            leagueSelectionStore.getSportId(),
            leagueSelectionStore.getLeagueId(),
            leagueSelectionStore)
    );
    // Both ids are null until the first updateStandings, so the first appearance never hides the
    // table here. If either id differs from the new selection, the old rows belong to another
    // league, so they stay hidden until fresh data arrives.
    if (leagueId != null && sportId != null) {
      if (!leagueId.equals(mainActivity.getLeaguesModel().getSelectedLeague().getLeagueId())
          || !sportId.equals(mainActivity.getLeaguesModel().getSelectedLeague().getSportId())) {
        standingsTable.setVisibility(View.GONE);
      }
    }
    mainActivity.refreshToolbar();
    // The flag is true on first display or when a reload is forced, but loadTab only passes it on
    // when no leagues model exists.
    loadTab(!loaded || forceReload);
  }

  @Override
  public void onViewDisappeared() {
    Log.d(TAG, "inside didDisappear");
    // Cancels the presenter's pending work while the tab is off screen.
    presenter.cancel();
  }

  @Override
  public void updateStandings(StandingsModelInt standingsModel, boolean applyFilter) {
    // A non-null model is copied into a new StandingsModel the first time and merged with update
    // afterwards, so getConferences keeps returning the same object. onStandingsReceived passes
    // null to reuse the model it already merged; applyFilter is not read here.
    if(standingsModel != null) {
      if(this.standingsModel == null) {
        this.standingsModel = new StandingsModel(standingsModel);
      } else {
        this.standingsModel.update(standingsModel);
      }
    }

    // Records which league these rows belong to, for the check in onViewAppeared.
    if(mainActivity.getLeaguesModel() != null) {
      leagueId = mainActivity.getLeaguesModel().getSelectedLeague().getLeagueId();
      sportId = mainActivity.getLeaguesModel().getSelectedLeague().getSportId();
    }
    standingsAdapter.setData(this.standingsModel);

    // Missing or empty rows show the not-found view instead of an empty table.
    if (this.standingsModel.getRows() != null && this.standingsModel.getRows().size() > 0) {
      standingsTable.setVisibility(View.VISIBLE);
      notFoundView.setVisibility(View.GONE);
    } else {
      standingsTable.setVisibility(View.GONE);
      notFoundView.setVisibility(View.VISIBLE);
    }
    // Once loaded is set, later appearances pass false to loadTab unless forceReload is set.
    loaded = true;

    mainActivity.setLoadingVisible(false);
    loadingOverlay.setVisibility(View.GONE);
  }

  /**
   * Shows the tab's own overlay instead of the activity's loading indicator, cancels any earlier
   * request, and always loads with the filter applied.
   */
  private void fetchStandings() {
    mainActivity.setLoadingVisible(false);
    loadingOverlay.setVisibility(View.VISIBLE);
    presenter.cancel();
    presenter.load(true);
  }

  /**
   * Like fetchStandings but calls reload; applyFilter is false for pull-to-refresh and true after
   * a filter change.
   */
  private void refreshStandings(boolean applyFilter) {
    mainActivity.setLoadingVisible(false);
    loadingOverlay.setVisibility(View.VISIBLE);
    presenter.cancel();
    presenter.reload(applyFilter);
  }

  /**
   * If a leagues model exists, the overlay path is taken and applyFilter is ignored. If not, the
   * activity-wide loading indicator is shown and the flag goes to load.
   */
  private void loadTab(boolean applyFilter) {
    Log.d(TAG, "inside loadTab");

    if(mainActivity.getLeaguesModel() != null) {
      fetchStandings();
    } else {
      loadingOverlay.setVisibility(View.GONE);
      mainActivity.setLoadingVisible(true);
      presenter.cancel();
      presenter.load(applyFilter);
    }
  }

  /**
   * Sets up the empty-state image and text once, when the view is created; later code only toggles
   * this view's visibility.
   */
  private void showNotFound() {
    notFoundView.setImage(ContextCompat.getDrawable(getActivity(), R.drawable.standings));
    notFoundView.setLineOneText(getString(R.string.no_standings_found));
    notFoundView.setLineTwoText(null);
    notFoundView.setVisibility(View.VISIBLE);
  }

  @Override
  public void setUserVisible(final boolean visible) {
  }

  @Override
  public boolean hasLeagueFilter() {
    return false;
  }

  @Override
  public void onDestroyView() {
    Log.d(TAG, "inside onDestroyView");
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onTabHidden() {

  }

  @Override
  public void scrollToTop() {
    standingsTable.smoothScrollToPosition(0);
  }

  @Override
  public boolean isLoading() {
    return presenter.isLoading();
  }

  @Override
  public void onTabVisibilityChanged(boolean visible) {
  }

  @Override
  public void reloadData() {
    // Only reconfigures the activity toolbar through its flags; no request is started here.
    mainActivity.updateToolbar(null, true, false, false, true, true, false);
  }

  @Override
  public void onLeagueSelected(final int sportId, final int leagueId) {
    // The activity's model resolves the League object for these ids. Its ids and offseason flag
    // are saved so the next onViewAppeared rebuilds the same selection; "Y" in any letter case
    // counts as offseason.
    mainActivity.getLeaguesModel().setSelectedLeague(sportId, leagueId);

    League selectedLeague = mainActivity.getLeaguesModel().getSelectedLeague();
    leagueSelectionStore.setSportId(selectedLeague.getSportId());
    leagueSelectionStore.setLeagueId(selectedLeague.getLeagueId());
    leagueSelectionStore.setOffseason("Y".equalsIgnoreCase(selectedLeague.getIsOffseason()));

    // With both views hidden, only the loading overlay shows until the new standings arrive.
    standingsTable.setVisibility(View.GONE);
    notFoundView.setVisibility(View.GONE);
    fetchStandings();
  }

  @Override
  public ConferencesModel getConferences() {
    // The standings model also serves as the conferences source; it is null before the first
    // result.
    return standingsModel;
  }

  @Override
  public void onFilterSelected(final int filterGroup, final int filterIndex) {
    // filterGroup is not used; the index picks among the standings model's filters, and the chosen
    // filter's id is stored before reloading with the filter applied.
    standingsModel.setFilterIndex(filterIndex);
    leagueSelectionStore.setFilterId(standingsModel.getSelectedFilter().getFilterId());
    standingsTable.setVisibility(View.GONE);
    notFoundView.setVisibility(View.GONE);
    refreshStandings(true);
  }

  @Override
  public void onError(String errorMessage) {
    // Clears both loading indicators before showing the error dialog.
    mainActivity.setLoadingVisible(false);
    loadingOverlay.setVisibility(View.GONE);
    mainActivity.showErrorDialog("Error", errorMessage);
  }

  @Override
  public boolean hasMoreData() {
    return false;
  }

  @Override
  public void onStandingsReceived(final StandingsModelInt standingsModel, boolean applyFilter) {
    // Merges the same way as updateStandings, so the selected filter read below comes from the
    // merged model.
    if (standingsModel != null) {
      if (this.standingsModel == null) {
        this.standingsModel = new StandingsModel(standingsModel);
      } else {
        this.standingsModel.update(standingsModel);
      }
    }

    mainActivity.refreshToolbar();
    mainActivity.resetToolbar();

    // Saves the current selection on each response, so the store matches what is shown.
    if (mainActivity.getLeaguesModel() != null) {
      leagueSelectionStore.setLeagueId(mainActivity.getLeaguesModel().getSelectedLeague().getLeagueId());
      leagueSelectionStore.setSportId(mainActivity.getLeaguesModel().getSelectedLeague().getSportId());
      leagueSelectionStore.setOffseason("Y".equalsIgnoreCase(
          mainActivity.getLeaguesModel().getSelectedLeague().getIsOffseason()));
    }

    // If no filter is selected, the stored id is cleared rather than keeping an earlier filter's
    // id.
    Filter f = this.standingsModel.getSelectedFilter();
    if (f != null) {
      leagueSelectionStore.setFilterId(f.getFilterId());
    } else {
      leagueSelectionStore.setFilterId(null);
    }

    // Passing null tells updateStandings to reuse the model merged above.
    updateStandings(null, applyFilter);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Log.d(TAG, "inside onCreateView");
    final FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.standings_tab, container, false);

    // Binding must come before the adapter and listener setup below, which use the bound views;
    // onDestroyView releases it through unbinder.
    unbinder = ButterKnife.bind(this, rootView);

    // Load storage for selections
    leagueSelectionStore = new LeagueSelectionStore(inflater.getContext());

    standingsAdapter = new StandingsAdapter(mainActivity);
    standingsTable.setAdapter(standingsAdapter);

    // Pull to refresh
    refreshLayout.setColorSchemeResources(R.color.primary);
    // The swipe spinner stops at once; progress is shown by the overlay that refreshStandings
    // makes visible.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshStandings(false);
        refreshLayout.setRefreshing(false);
      }
    });

    showNotFound();

    // The presenter receives the PackageInfo of the app's own package.
    try {
      PackageInfo packageInfo = inflater.getContext()
          .getPackageManager()
          .getPackageInfo(inflater.getContext().getPackageName(), 0);
      presenter = new StandingsPresenter(this, inflater.getContext(), packageInfo);
    } catch (PackageManager.NameNotFoundException e) {
    }

    // initTab runs after the presenter has been created.
    initTab();

    return rootView;
  }

}
