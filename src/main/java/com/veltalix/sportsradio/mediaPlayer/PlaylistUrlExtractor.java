/*
 * Resolves a .pls or .m3u playlist URL into the stream URL it lists, on a background thread.
 * doInBackground downloads the playlist and returns its first entry, or returns null for any other
 * URL or on any failure. onPostExecute then writes a found URL into the station and hands station
 * and team to the StationLoadedListener. RadioService also uses getExtension to choose HLS for
 * .m3u8 URLs.
 */
package com.veltalix.sportsradio.mediaPlayer;

import android.os.AsyncTask;
import android.util.Log;

import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;
import com.veltalix.sportsradio.toolbar.AppToolbarUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class PlaylistUrlExtractor extends AsyncTask<String, Void, String> {
    private AppToolbarUtility.StationLoadedListener callback;
    private RadioStation station;
    private Team team;

    private enum PlaylistType { PLS, M3U, OTHER }

    public PlaylistUrlExtractor(AppToolbarUtility.StationLoadedListener callback, RadioStation station, Team team) {
        this.callback = callback;
        this.station = station;
        this.team = team;
    }

    public static String getExtension(String fileUrl) {
        String extension = FilenameUtils.getExtension(fileUrl);

        if (extension != null) {
            return extension.split("\\?")[0].toLowerCase();
        }

        return null;
    }

    /**
     * Matching is exact on the lowercased extension, so "m3u8" is OTHER and is never downloaded
     * here.
     */
    private PlaylistType getPlaylistType(String fileUrl) {
        String extension = getExtension(fileUrl);
        PlaylistType type;

        if(StringUtils.equals(extension, "pls")) {
            type = PlaylistType.PLS;
        } else if(StringUtils.equals(extension, "m3u")) {
            type = PlaylistType.M3U;
        } else {
            type = PlaylistType.OTHER;
        }

        return type;
    }

    @Override
    protected String doInBackground(String... params) {
        BufferedReader br = null;

        try {
            // The URL is parsed before the type check, so a malformed URL lands in the catch and
            // yields null.
            URL url = new URL(params[0]);
            PlaylistType type = this.getPlaylistType(params[0]);

            if(type == PlaylistType.OTHER) {
                return null;
            }

            br = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = br.readLine()) != null) {
                switch (type) {
                    case PLS:
                        if (StringUtils.startsWithIgnoreCase(line, "file") && StringUtils.contains(line, "=")) {
                            return line.split("=", 2)[1];
                        }
                        break;
                    case M3U:
                        // The first non-blank line not starting with '#' is taken as the stream URL.
                        if (StringUtils.isNotBlank(line) && !StringUtils.startsWith(line, "#")) {
                            return line;
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            // Any network or parsing failure is logged and falls through to the null return. The
            // finally block still closes the reader and ignores errors from closing it.
            Log.e("PlaylistUrlExtractor", "Error getting playlist contents", ex);
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch (IOException e) {}
        }

        return null;
    }

    @Override
    protected void onPostExecute(String finalUrl) {
        super.onPostExecute(finalUrl);

        // With no callback, the result is dropped and the station is left unchanged. Without a
        // stream URL the station keeps its own.
        if(this.callback != null) {
            if(finalUrl != null) {
                this.station.setUrl(finalUrl);
            }
            this.callback.onStationLoaded(this.station, this.team);
        }
    }
}
