/*
 * Shows standings rows in a ListView through the platform's two-line row layout. setData swaps in
 * the rows of a StandingsModel and notifies the list, which then calls getCount and getView for
 * each row.
 */
package app.theme.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltalix.sportsradio.json.objects.StandingsModel;
import com.veltalix.sportsradio.json.objects.Team;

import java.util.List;

/**
 * One row a team: its name, then wins-losses.
 */
public class StandingsAdapter extends BaseAdapter {
  private final Context context;
  private List<Team> rows;

  public StandingsAdapter(Context context) {
    this.context = context;
  }

  public void setData(StandingsModel standingsModel) {
    rows = standingsModel.getRows();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Before the first setData the list is simply empty, so getView and getItem are never asked
    // for a row while rows is still null.
    return rows == null ? 0 : rows.size();
  }

  @Override
  public Team getItem(int position) {
    return rows.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row already holds both TextViews, so only their texts are set again.
    View view = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    Team team = getItem(position);
    ((TextView) view.findViewById(android.R.id.text1)).setText(team.getName());
    ((TextView) view.findViewById(android.R.id.text2)).setText(team.getWins() + "-" + team.getLosses());
    return view;
  }
}
