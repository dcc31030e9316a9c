/*
 * Persists the sport, league, offseason flag and standings filter in the private league_selection
 * preferences file, one key per setter. Each setter writes with apply, so the value reaches disk
 * in the background while later reads in the same process see it at once.
 */
package app.theme.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The selected sport, league, offseason flag and standings filter, kept in SharedPreferences.
 */
public class LeagueSelectionStore {
  private static final String SPORT_ID = "sportId";
  private static final String LEAGUE_ID = "leagueId";
  private static final String OFFSEASON = "offseason";
  private static final String FILTER_ID = "filterId";

  private final SharedPreferences preferences;

  public LeagueSelectionStore(Context context) {
    preferences = context.getSharedPreferences("league_selection", Context.MODE_PRIVATE);
  }

  public void setSportId(int sportId) {
    preferences.edit().putInt(SPORT_ID, sportId).apply();
  }

  public void setLeagueId(int leagueId) {
    preferences.edit().putInt(LEAGUE_ID, leagueId).apply();
  }

  public void setOffseason(boolean offseason) {
    preferences.edit().putBoolean(OFFSEASON, offseason).apply();
  }

  /**
   * Null removes the key, so getFilterId reports null again instead of an old number.
   */
  public void setFilterId(Integer filterId) {
    if (filterId == null) {
      preferences.edit().remove(FILTER_ID).apply();
    } else {
      preferences.edit().putInt(FILTER_ID, filterId).apply();
    }
  }

  /**
   * The stored sport id, or null before one is stored.
   */
  public Integer getSportId() {
    return getInteger(SPORT_ID);
  }

  /**
   * The stored league id, or null before one is stored.
   */
  public Integer getLeagueId() {
    return getInteger(LEAGUE_ID);
  }

  public Integer getFilterId() {
    return getInteger(FILTER_ID);
  }

  private Integer getInteger(String key) {
    // contains is checked first because getInt needs a default; this keeps a stored 0 apart from a
    // key that was never written.
    return preferences.contains(key) ? preferences.getInt(key, 0) : null;
  }
}
