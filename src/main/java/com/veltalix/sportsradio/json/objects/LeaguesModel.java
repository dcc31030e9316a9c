/*
 * Turns the leagues entries into League objects and keeps track of which one is selected. It also
 * supplies MainActivity's League menu, whose item ids are indices into getLeagues.
 */
package com.veltalix.sportsradio.json.objects;

import java.util.ArrayList;
import java.util.List;

import app.theme.core.storage.LeagueSelectionStore;

public class LeaguesModel {
  private final List<League> leagues = new ArrayList<>();
  private League selectedLeague;

  /**
   * Parses the leagues array ("sportId|leagueId|name|Y/N" each) and selects the given league, or
   * the first one when it is not in the array. The selection is written to the store.
   */
  public static LeaguesModel build(String[] leagueEntries, Integer sportId, Integer leagueId, LeagueSelectionStore store) {
    LeaguesModel model = new LeaguesModel();
    for (String entry : leagueEntries) {
      // The pipe is escaped because split takes a regex. For example, 3|7|North|Y gives sport 3,
      // league 7, name North and offseason true. An entry with fewer than four fields, or an id
      // that is not a number, throws.
      String[] fields = entry.split("\\|");
      model.leagues.add(new League(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), fields[2], fields[3]));
    }

    if (sportId != null && leagueId != null) {
      model.setSelectedLeague(sportId, leagueId);
    }
    // Falls back to the first entry when no ids were stored or when they match no entry; an empty
    // array leaves no selection and writes nothing to the store.
    if (model.selectedLeague == null && !model.leagues.isEmpty()) {
      model.selectedLeague = model.leagues.get(0);
    }
    if (model.selectedLeague != null) {
      store.setSportId(model.selectedLeague.getSportId());
      store.setLeagueId(model.selectedLeague.getLeagueId());
      store.setOffseason("Y".equalsIgnoreCase(model.selectedLeague.getIsOffseason()));
    }
    return model;
  }

  public List<League> getLeagues() {
    return leagues;
  }

  public League getSelectedLeague() {
    return selectedLeague;
  }

  /**
   * Selects the league with these ids; an unknown pair keeps the current selection.
   */
  public void setSelectedLeague(int sportId, int leagueId) {
    for (League league : leagues) {
      if (league.getSportId() == sportId && league.getLeagueId() == leagueId) {
        selectedLeague = league;
      }
    }
  }
}
