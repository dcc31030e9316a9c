/*
 * Finds the four standings-tab views by id in the inflated layout, assigns them to the fragment's
 * package-visible fields, and clears those fields again on unbind. Each lookup fails if the view
 * is missing or has the wrong type, and the description string names the field.
 */
package com.veltalix.sportsradio.fragment.tabs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.widgets.loadingOverlay.LoadingOverlay;
import com.veltalix.sportsradio.widgets.notFound.NotFoundView;

public class StandingsTabFragment_ViewBinding implements Unbinder {
  private StandingsTabFragment target;

  @UiThread
  public StandingsTabFragment_ViewBinding(StandingsTabFragment target, View source) {
    this.target = target;

    target.standingsTable = Utils.findRequiredViewAsType(source, R.id.standings_table, "field 'standingsTable'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.pageLoadingOverlay, "field 'loadingOverlay'", LoadingOverlay.class);
    target.notFoundView = Utils.findRequiredViewAsType(source, R.id.not_found_view, "field 'notFoundView'", NotFoundView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StandingsTabFragment target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding the old views after its view is
    // destroyed.
    target.standingsTable = null;
    target.refreshLayout = null;
    target.loadingOverlay = null;
    target.notFoundView = null;
  }
}
