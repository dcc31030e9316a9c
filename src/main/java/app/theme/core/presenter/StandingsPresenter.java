/*
 * Fetches standings JSON for the league held in LeagueSelectionStore on an AsyncTask, parses it
 * with Gson and hands the result to a StandingsView on the main thread. load and reload rebuild
 * the request URL from the store on every call, so a changed selection always leads to a different
 * request. Only load may answer from the single cached response. The task field marks a request
 * under way; it is cleared when the result arrives, and isLoading reports it.
 */
package app.theme.core.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.json.objects.StandingsModel;
import com.veltalix.sportsradio.json.objects.StandingsModelInt;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.theme.core.storage.LeagueSelectionStore;

/**
 * Loads the standings of the stored league (and, with applyFilter, the stored filter) from the
 * API, one request at a time.
 */
public class StandingsPresenter {
  /**
   * updateStandings receives a cached answer, onStandingsReceived a freshly fetched one, and
   * onError the message that the failed task built up.
   */
  public interface StandingsView {
    void updateStandings(StandingsModelInt standingsModel, boolean applyFilter);

    void onStandingsReceived(StandingsModelInt standingsModel, boolean applyFilter);

    void onError(String errorMessage);
  }

  private final StandingsView view;
  private final Context context;
  private final PackageInfo packageInfo;
  private final LeagueSelectionStore leagueSelectionStore;
  private StandingsTask task;
  private String lastUrl;
  private StandingsModel lastResponse;

  public StandingsPresenter(StandingsView view, Context context, PackageInfo packageInfo) {
    this.view = view;
    this.context = context;
    this.packageInfo = packageInfo;
    this.leagueSelectionStore = new LeagueSelectionStore(context);
  }

  /**
   * Answers from the last response when it was for the same request, else fetches.
   */
  public void load(boolean applyFilter) {
    String url = buildUrl(applyFilter);
    // Example: after a fetch made while filter 5 was stored, load(false) builds a URL without
    // filterId, which differs from lastUrl, so it fetches again rather than reusing the filtered
    // rows.
    if (lastResponse != null && url.equals(lastUrl)) {
      view.updateStandings(lastResponse, applyFilter);
    } else {
      fetch(url, applyFilter);
    }
  }

  public void reload(boolean applyFilter) {
    fetch(buildUrl(applyFilter), applyFilter);
  }

  /**
   * Drops the request under way: its answer never reaches the view.
   */
  public void cancel() {
    // Clearing the field here makes isLoading false at once, and the cache keeps the last
    // successful answer.
    if (task != null) {
      task.cancel(true);
      task = null;
    }
  }

  public boolean isLoading() {
    return task != null;
  }

  private String buildUrl(boolean applyFilter) {
    String url = context.getString(R.string.api_url) + "standings?sportId=" + leagueSelectionStore.getSportId()
        + "&leagueId=" + leagueSelectionStore.getLeagueId();
    Integer filterId = leagueSelectionStore.getFilterId();
    // The stored filter is added only when asked for, so one stored selection yields two distinct
    // URLs and therefore two cache keys.
    if (applyFilter && filterId != null) {
      url += "&filterId=" + filterId;
    }
    return url;
  }

  private void fetch(String url, boolean applyFilter) {
    task = new StandingsTask(url, applyFilter);
    task.execute();
  }

  private class StandingsTask extends AsyncTask<Void, Void, StandingsModel> {
    private final String url;
    private final boolean applyFilter;
    /**
     * The message grows with its cause: an HTTP status or an exception message is appended before
     * onPostExecute passes it on.
     */
    private String errorMessage = "The standings could not be loaded.";

    StandingsTask(String url, boolean applyFilter) {
      this.url = url;
      this.applyFilter = applyFilter;
    }

    @Override
    protected StandingsModel doInBackground(Void... params) {
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent",
            context.getString(R.string.user_agent) + "/" + packageInfo.versionName);
        int responseCode = connection.getResponseCode();
        // Any status other than 200 is a failure, for example a 404 ends the message with HTTP
        // 404, and the task returns no model.
        if (responseCode != HttpURLConnection.HTTP_OK) {
          errorMessage += " HTTP " + responseCode;
          return null;
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
          return new Gson().fromJson(reader, StandingsModel.class);
        }
      } catch (Exception e) {
        errorMessage += " " + e.getMessage();
        return null;
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    @Override
    protected void onPostExecute(StandingsModel standingsModel) {
      // Clearing task first means isLoading is already false when the view hears of the result.
      task = null;
      if (standingsModel == null) {
        view.onError(errorMessage);
        return;
      }
      // Only a successful answer is cached; a failure leaves the previous lastUrl and lastResponse
      // in place.
      lastUrl = url;
      lastResponse = standingsModel;
      view.onStandingsReceived(standingsModel, applyFilter);
    }
  }
}
