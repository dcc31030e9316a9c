/*
 * Flattens teams and stations into one positional list for a ListView and keeps a parallel list
 * with the team each row belongs to. setTeams and setRadioStations each rebuild both lists from
 * scratch and notify the list. getView draws team rows in bold and station rows indented.
 */
package com.veltalix.sportsradio.fragment.tabs;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;

import java.util.ArrayList;
import java.util.List;

import app.theme.core.storage.LeagueSelectionStore;

/**
 * Rows of TeamRadioStationModalPanel: in team mode each team followed by its stations, else a flat
 * list of stations.
 */
public class TeamStationAdapter extends BaseAdapter {
  private final Activity activity;
  /**
   * items and itemTeams always have the same length, because add is the only place where either
   * list grows.
   */
  private final List<Object> items = new ArrayList<>();
  /** The team of each row; null in the flat list. */
  private final List<Team> itemTeams = new ArrayList<>();

  public TeamStationAdapter(Activity activity, LeagueSelectionStore leagueSelectionStore) {
    this.activity = activity;
  }

  public void setTeams(List<Team> teams, List<RadioStation> stations) {
    items.clear();
    itemTeams.clear();
    if (teams != null) {
      for (Team team : teams) {
        add(team, team);
        if (stations != null) {
          for (RadioStation station : stations) {
            // Stations are matched to a team by teamId, and a station whose teamId matches no team
            // is left out. For teams A with id 1 and B with id 2, and stations s1 for team 2 and
            // s2 for team 1, the rows are A, s2, B, s1.
            if (station.getTeamId() == team.getTeamId()) {
              add(station, team);
            }
          }
        }
      }
    }
    notifyDataSetChanged();
  }

  public void setRadioStations(List<RadioStation> stations) {
    items.clear();
    itemTeams.clear();
    // Unlike setTeams, this method throws NullPointerException when given a null list.
    for (RadioStation station : stations) {
      add(station, null);
    }
    notifyDataSetChanged();
  }

  private void add(Object item, Team team) {
    items.add(item);
    itemTeams.add(team);
  }

  public Team getTeamAt(int position) {
    return itemTeams.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The cast holds because the root of simple_list_item_1 is a TextView, and recycled rows
    // always come from this adapter.
    TextView view = (TextView) (convertView != null ? convertView
        : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
    Object item = items.get(position);
    if (item instanceof Team) {
      view.setText(((Team) item).getName());
      view.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      view.setText("    " + ((RadioStation) item).getName());
      view.setTypeface(Typeface.DEFAULT);
    }
    return view;
  }
}
