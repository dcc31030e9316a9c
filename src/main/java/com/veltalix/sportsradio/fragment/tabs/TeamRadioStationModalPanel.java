/*
 * Shows a dialog listing either teams with their radio stations or a flat list of stations, and
 * reports the station the user taps to a listener. setRadioStations or setTeams must be called
 * before the dialog is created, because onCreateDialog inflates the layout, binds the list and
 * fills it from whatever those setters stored. Each setter clears the other mode's list.
 */
package com.veltalix.sportsradio.fragment.tabs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;

import java.util.List;

import app.theme.core.storage.LeagueSelectionStore;

public class TeamRadioStationModalPanel extends DialogFragment implements AdapterView.OnItemClickListener {
  public interface OnRadioStationSelectedListener {
    void onRadioStationSelected(Team t, RadioStation rs);
  }

  private TeamStationAdapter adapter;
  private OnRadioStationSelectedListener listener;
  private LeagueSelectionStore leagueSelectionStore;

  private List<RadioStation> radioStations;

  private List<RadioStation> teamRadioStations;
  private List<Team> teams;

  @BindView(R.id.radio_modal_table)
  ListView radioStationTable;

  private Unbinder unbinder;

  /**
   * Team mode is used whenever either team list is set; the flat station list is used only when
   * both are null.
   */
  private void populateList() {
    adapter = new TeamStationAdapter(getActivity(), leagueSelectionStore);
    radioStationTable.setAdapter(adapter);
    radioStationTable.setOnItemClickListener(this);

    if (teams != null || teamRadioStations != null) {
      adapter.setTeams(teams, teamRadioStations);
    } else if (radioStations != null) {
      adapter.setRadioStations(radioStations);
    }
  }

  public void setRadioStations(final List<RadioStation> radioStations, final OnRadioStationSelectedListener listener, final LeagueSelectionStore leagueSelectionStore) {
    this.radioStations = radioStations;
    this.teams = null;
    this.teamRadioStations = null;
    this.listener = listener;
    this.leagueSelectionStore = leagueSelectionStore;
  }

  public void setTeams(final List<Team> teams, final List<RadioStation> teamRadioStations, final OnRadioStationSelectedListener listener, final LeagueSelectionStore leagueSelectionStore) {
    this.teams = teams;
    this.radioStations = null;
    this.teamRadioStations = teamRadioStations;
    this.listener = listener;
    this.leagueSelectionStore = leagueSelectionStore;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    unbinder.unbind();
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long itemId) {
    // Rows that are not RadioStation items are ignored and leave the dialog open. A station tap
    // passes that row's team and the station to the listener, if one is set, and then closes the
    // dialog.
    final Object o = adapter.getItem(position);

    if(o instanceof RadioStation) {
      if(listener != null) {
        listener.onRadioStationSelected(adapter.getTeamAt(position), (RadioStation) o);
      }
      dismiss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    final LinearLayout dialogView = (LinearLayout) getActivity()
        .getLayoutInflater()
        .inflate(R.layout.modal_team_radio, null, false);
    builder.setView(dialogView);
    // The list must be bound before populateList, which sets its adapter and click listener.
    unbinder = ButterKnife.bind(this, dialogView);

    // With a null listener, the close button only dismisses the dialog.
    builder.setPositiveButton(getActivity().getResources().getString(R.string.close), null);
    populateList();

    return builder.create();
  }
}
