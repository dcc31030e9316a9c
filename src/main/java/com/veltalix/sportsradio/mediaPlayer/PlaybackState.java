/*
 * Static fields shared across the app: playback flags plus the current station, team and league.
 * RadioService writes every one of them except league.
 */
package com.veltalix.sportsradio.mediaPlayer;

import com.veltalix.sportsradio.json.objects.League;
import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;

public final class PlaybackState {
    public static boolean playing;
    public static boolean playerError;
    public static boolean sourceLoaded;

    public static RadioStation radioStation;
    public static Team team;

    public static League league;
}
