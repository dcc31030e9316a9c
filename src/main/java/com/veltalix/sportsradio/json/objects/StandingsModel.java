/*
 * The standings answer as Gson fills it from JSON. It serves as StandingsModelInt for the
 * presenter's views and as ConferencesModel for the toolbar.
 */
package com.veltalix.sportsradio.json.objects;

import java.util.List;

public class StandingsModel implements StandingsModelInt, ConferencesModel {
  private List<Team> rows;
  private List<Filter> filters;
  /**
   * An index into filters. getSelectedFilter tolerates any value: for example, an index of 3 with
   * two filters gives null.
   */
  private int filterIndex;
  private List<RadioStation> radioStations;

  public StandingsModel() {
  }

  public StandingsModel(StandingsModelInt other) {
    update(other);
  }

  /**
   * Takes over every field of another answer, so one instance can be kept across loads.
   */
  public void update(StandingsModelInt other) {
    // The references are taken over and no lists are copied here, so both objects hold the same
    // lists afterwards.
    rows = other.getRows();
    filters = other.getFilters();
    filterIndex = other.getFilterIndex();
    radioStations = other.getRadioStations();
  }

  @Override
  public List<Team> getRows() {
    return rows;
  }

  @Override
  public List<Filter> getFilters() {
    return filters;
  }

  @Override
  public int getFilterIndex() {
    return filterIndex;
  }

  public void setFilterIndex(int filterIndex) {
    this.filterIndex = filterIndex;
  }

  /**
   * The filter at filterIndex, or null when there is none there.
   */
  @Override
  public Filter getSelectedFilter() {
    if (filters == null || filterIndex < 0 || filterIndex >= filters.size()) {
      return null;
    }
    return filters.get(filterIndex);
  }

  @Override
  public List<RadioStation> getRadioStations() {
    return radioStations;
  }
}
