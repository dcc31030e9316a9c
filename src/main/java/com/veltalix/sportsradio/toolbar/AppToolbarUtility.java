/*
 * Holds the callback interface MainActivity implements. MainActivity passes itself as that
 * listener to PlaylistUrlExtractor, and RadioTest passes one as a lambda.
 */
package com.veltalix.sportsradio.toolbar;

import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;

public class AppToolbarUtility {
  /**
   * Receives a station once its stream URL is known, with the team it was chosen for.
   */
  public interface StationLoadedListener {
    void onStationLoaded(RadioStation station, Team team);
  }
}
