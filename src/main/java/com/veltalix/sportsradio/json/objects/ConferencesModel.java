/*
 * StandingsModel implements this, so one parsed API answer also feeds the Filter menu and the
 * radio panel.
 */
package com.veltalix.sportsradio.json.objects;

import java.util.List;

/**
 * What the toolbar reads from the current tab: its filters and the selected one, and the teams
 * and stations for the radio panel.
 */
public interface ConferencesModel {
  List<Filter> getFilters();

  Filter getSelectedFilter();

  List<Team> getRows();

  List<RadioStation> getRadioStations();
}
