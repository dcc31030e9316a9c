/*
 * Holds one parsed league entry. LeaguesModel builds these entries and reads them to choose a
 * selection and fill the store.
 */
package com.veltalix.sportsradio.json.objects;

/**
 * One entry of the leagues array: "sportId|leagueId|name|Y/N", the last field marking the offseason.
 */
public class League {
  private int sportId;
  private int leagueId;
  private String name;
  /**
   * Kept as the raw text field; LeaguesModel treats Y, in any letter case, as the offseason.
   */
  private String isOffseason;

  public League(int sportId, int leagueId, String name, String isOffseason) {
    this.sportId = sportId;
    this.leagueId = leagueId;
    this.name = name;
    this.isOffseason = isOffseason;
  }

  public int getSportId() {
    return sportId;
  }

  public int getLeagueId() {
    return leagueId;
  }

  public String getName() {
    return name;
  }

  public String getIsOffseason() {
    return isOffseason;
  }
}
