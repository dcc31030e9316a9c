/*
 * Read by the views that StandingsPresenter hands results to, and copied field by field by
 * StandingsModel.update.
 */
package com.veltalix.sportsradio.json.objects;

import java.util.List;

/**
 * The standings as the API answers them: the rows, the league's filters, the index of the filter
 * applied and the rows' radio stations.
 */
public interface StandingsModelInt {
  List<Team> getRows();

  List<Filter> getFilters();

  int getFilterIndex();

  List<RadioStation> getRadioStations();
}
