/*
 * Finds the station list by id in the dialog layout, assigns it to the panel's field, and clears
 * it on unbind; a missing or wrongly typed view makes the lookup fail.
 */
package com.veltalix.sportsradio.fragment.tabs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltalix.proBaseballRadio.R;

public class TeamRadioStationModalPanel_ViewBinding implements Unbinder {
  private TeamRadioStationModalPanel target;

  @UiThread
  public TeamRadioStationModalPanel_ViewBinding(TeamRadioStationModalPanel target, View source) {
    this.target = target;

    target.radioStationTable = Utils.findRequiredViewAsType(source, R.id.radio_modal_table, "field 'radioStationTable'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamRadioStationModalPanel target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioStationTable = null;
  }
}
