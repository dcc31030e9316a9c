/*
 * Drives the radio flow end to end under Robolectric. MainActivity loads from ApiStandIn, a
 * station is picked in TeamRadioStationModalPanel, and the resulting intent is fed to RadioService
 * through a ServiceController. Outcomes are read from three places: the RECEIVERRESULT broadcasts
 * gathered in results, the static PlaybackState, and the service's ExoPlayer, reached by
 * reflection. Because PlaybackState is static and outlives a single test, setUp resets it first.
 */
package com.veltalix.sportsradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.activity.main.MainActivity;
import com.veltalix.sportsradio.fragment.tabs.TeamRadioStationModalPanel;
import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;
import com.veltalix.sportsradio.mediaPlayer.PlaybackState;
import com.veltalix.sportsradio.mediaPlayer.PlaylistUrlExtractor;
import com.veltalix.sportsradio.mediaPlayer.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class RadioTest {
  /**
   * The prefix of every action and result name. Results are stored with the prefix stripped, so
   * tests look for names such as RESULT_PLAY_NO_UI.
   */
  private static final String ACTION = "com.example.sportsradio.mediaPlayer.";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Keeps every result name in arrival order for the whole test; tests clear it before waiting for
   * a result that may already have been seen.
   */
  private final List<String> results = new ArrayList<>();
  private ApiStandIn standIn;
  private ActivityController<MainActivity> activityController;
  private ServiceController<RadioService> serviceController;
  /**
   * Grows by one with each command, numbering them as the host would.
   */
  private int startId;

  @Before
  public void setUp() throws Exception {
    PlaybackState.playing = false;
    PlaybackState.playerError = false;
    PlaybackState.sourceLoaded = false;
    PlaybackState.radioStation = null;
    PlaybackState.team = null;
    // Started at the app's api_url string, so the activity's requests reach it.
    standIn = ApiStandIn.start(app.getString(R.string.api_url));
    // Registered with LocalBroadcastManager on the application, the same bus MainActivity's
    // receiver listens on.
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        results.add(intent.getStringExtra("result").substring(ACTION.length()));
      }
    }, new IntentFilter(ACTION + "RECEIVERRESULT"));
  }

  @After
  public void tearDown() {
    // Teardown order is service, then activity, then ApiStandIn;
    // unreachableStreamEndsInAnErrorDialog stops standIn itself and sets it to null.
    if (serviceController != null) {
      serviceController.destroy();
    }
    if (activityController != null) {
      activityController.close();
    }
    if (standIn != null) {
      standIn.stop();
    }
  }

  private MainActivity launch() throws InterruptedException {
    activityController = Robolectric.buildActivity(MainActivity.class).setup();
    View overlay = activityController.get().findViewById(R.id.pageLoadingOverlay);
    // The page's loading overlay going away marks the first standings load as finished.
    Host.waitUntil(() -> overlay.getVisibility() == View.GONE);
    return activityController.get();
  }

  /** The radio item reads "Radio", or the name of the station playing. */
  private TeamRadioStationModalPanel openPanel(MainActivity activity) {
    Host.chooseMenuItem(activity, PlaybackState.playing ? PlaybackState.radioStation.getName() : "Radio");
    // Idling lets the panel's show transaction commit before findFragmentByTag looks for it.
    shadowOf(getMainLooper()).idle();
    return (TeamRadioStationModalPanel) activity.getSupportFragmentManager().findFragmentByTag("radio");
  }

  /** Taps the panel's row that shows this name. */
  private static void tap(TeamRadioStationModalPanel panel, String name) {
    ListView list = panel.getDialog().findViewById(R.id.radio_modal_table);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      // Team rows and station rows are matched by name alike, so a team's name taps that team's
      // header row.
      if (name.equals(item instanceof Team ? ((Team) item).getName() : ((RadioStation) item).getName())) {
        shadowOf(list).performItemClick(i);
        shadowOf(getMainLooper()).idle();
        return;
      }
    }
    // Fails loudly when no row shows the name, instead of tapping nothing.
    throw new AssertionError("no row " + name);
  }

  /** Picks a station in the panel and returns the intent the app then sends to RadioService. */
  private Intent pick(MainActivity activity, String station) throws InterruptedException {
    tap(openPanel(activity), station);
    // A playlist station reaches startService only after PlaylistUrlExtractor resolves it off the
    // main thread, hence the wait.
    Host.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
    return shadowOf(app).getNextStartedService();
  }

  /** Hands an intent to the service as the host does. */
  private RadioService send(Intent intent) {
    // The service is created once, from the first intent; later intents reach the same instance
    // through startCommand.
    if (serviceController == null) {
      serviceController = Robolectric.buildService(RadioService.class, intent).create();
    }
    serviceController.withIntent(intent).startCommand(0, ++startId);
    return serviceController.get();
  }

  private RadioService send(String action) {
    return send(new Intent(app, RadioService.class).putExtra("action", ACTION + action));
  }

  private RadioService play(String station) throws InterruptedException {
    RadioService service = send(pick(launch(), station));
    // play waits for RESULT_PLAY_NO_UI, the result a station started from a pick reports, so
    // callers receive a service that is already playing.
    Host.waitUntil(() -> results.contains("RESULT_PLAY_NO_UI"));
    return service;
  }

  private static SimpleExoPlayer player(RadioService service) throws Exception {
    // player is a private field of RadioService read by reflection; renaming it breaks these
    // tests.
    Field player = RadioService.class.getDeclaredField("player");
    player.setAccessible(true);
    return (SimpleExoPlayer) player.get(service);
  }

  private static List<String> actions(Notification notification) {
    List<String> titles = new ArrayList<>();
    for (Notification.Action action : notification.actions) {
      titles.add(action.title.toString());
    }
    return titles;
  }

  /** Taps a button of the service's notification: the host starts the service with its intent. */
  private void tapNotification(RadioService service, String title) {
    for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
      if (title.contentEquals(action.title)) {
        // The saved intent of the action's PendingIntent is sent just as the host would send it on
        // a tap.
        send(shadowOf(action.actionIntent).getSavedIntent());
        return;
      }
    }
    throw new AssertionError("no action " + title);
  }

  @Test
  public void panelHandsTheTappedStationOnAndCloses() throws Exception {
    MainActivity activity = launch();
    TeamRadioStationModalPanel panel = openPanel(activity);

    // Tapping a team header neither closes the panel nor starts the service; only a station row
    // does both.
    tap(panel, "Harbor Hawks");
    assertTrue(panel.getDialog().isShowing());
    assertNull(shadowOf(app).peekNextStartedService());

    tap(panel, "Hawks Live");
    assertNull(panel.getDialog());
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals(ACTION + "PLAY", intent.getStringExtra("action"));
    assertEquals("Harbor Hawks", ((Team) intent.getParcelableExtra("team")).getName());
    RadioStation station = intent.getParcelableExtra("radioStation");
    // This station reaches the service with its own URL unchanged, with no playlist step.
    assertTrue(station.getUrl(), station.getUrl().endsWith("/station/1.m3u8"));

    // The flat list: the station comes without a team.
    List<Object> picked = new ArrayList<>();
    TeamRadioStationModalPanel flat = new TeamRadioStationModalPanel();
    // The flat list passes a null team to the listener, so picked receives the station itself.
    flat.setRadioStations(List.of(station), (t, rs) -> picked.add(t == null ? rs : t), null);
    flat.show(activity.getSupportFragmentManager(), "flat");
    shadowOf(getMainLooper()).idle();
    tap(flat, "Hawks Live");
    assertEquals(List.of(station), picked);
    assertNull(flat.getDialog());
  }

  @Test
  public void playlistsResolveToTheirStream() throws Exception {
    MainActivity activity = launch();

    RadioStation pls = pick(activity, "KDSN 1200 AM").getParcelableExtra("radioStation");
    // Both playlist stations arrive with their URL replaced by the stream named inside the
    // playlist.
    assertTrue(pls.getUrl(), pls.getUrl().endsWith("/stream/3.wav"));
    RadioStation m3u = pick(activity, "KBCM 680 AM").getParcelableExtra("radioStation");
    assertTrue(m3u.getUrl(), m3u.getUrl().endsWith("/stream/2.wav"));

    // A URL that is no playlist is handed back as it is.
    List<RadioStation> handed = new ArrayList<>();
    // Given a URL that is already a stream, the extractor calls the listener with it unchanged.
    new PlaylistUrlExtractor((station, team) -> handed.add(station), m3u, null).execute(m3u.getUrl());
    Host.waitUntil(() -> !handed.isEmpty());
    assertTrue(handed.get(0).getUrl(), handed.get(0).getUrl().endsWith("/stream/2.wav"));
  }

  @Test
  public void playStartsProgressiveAndHlsStationsInTheForeground() throws Exception {
    RadioService service = play("KDSN 1200 AM");
    // A non-null audio format shows the player actually decoded audio and did not merely change
    // state.
    assertNotNull(player(service).getAudioFormat());
    assertEquals("KDSN 1200 AM", PlaybackState.radioStation.getName());
    assertEquals("Desert Suns", PlaybackState.team.getName());
    assertTrue(PlaybackState.playing);
    assertEquals(List.of("Pause", "Live"), actions(shadowOf(service).getLastForegroundNotification()));

    // The switch to HLS: the service reports success on state changes while the old state still
    // reads ready, so the player itself is watched too.
    results.clear();
    // activityController.get() reuses the running activity instead of launching a second one.
    send(pick(activityController.get(), "Hawks Live"));
    SimpleExoPlayer player = player(service);
    Host.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY && player.getAudioFormat() != null);
    assertTrue(results.contains("RESULT_PLAY_NO_UI"));
    assertEquals("Hawks Live", PlaybackState.radioStation.getName());
    assertEquals("Harbor Hawks", PlaybackState.team.getName());
  }

  @Test
  public void notificationPausePlayAndLive() throws Exception {
    RadioService service = play("KBCM 680 AM");

    tapNotification(service, "Pause");
    shadowOf(getMainLooper()).idle();
    assertTrue(results.contains("RESULT_PAUSE"));
    assertFalse(PlaybackState.playing);
    assertFalse(player(service).getPlayWhenReady());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertEquals(List.of("Play", "Live"), actions(shadowOf(service).getLastForegroundNotification()));

    tapNotification(service, "Play");
    // Resuming after a pause reports RESULT_PLAY, not RESULT_PLAY_NO_UI, so the wait is on that
    // name.
    Host.waitUntil(() -> results.contains("RESULT_PLAY"));
    assertTrue(PlaybackState.playing);
    assertEquals("KBCM 680 AM", PlaybackState.radioStation.getName());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

    // Live prepares the station again: a new source, which reaches ready again.
    SimpleExoPlayer player = player(service);
    MediaItem before = player.getCurrentMediaItem();
    tapNotification(service, "Live");
    // The MediaItem is compared by identity: a new object proves the source was rebuilt even
    // though the station is the same.
    Host.waitUntil(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentMediaItem() != before);
    assertTrue(PlaybackState.playing);
    assertTrue(PlaybackState.sourceLoaded);
  }

  @Test
  public void serviceActionsFromCallers() throws Exception {
    RadioService service = play("KDSN 1200 AM");

    send("MUTE");
    assertEquals(0f, player(service).getVolume(), 0f);
    send("UNMUTE");
    assertEquals(1f, player(service).getVolume(), 0f);

    // Unplugged headphones reach the service as PAUSE.
    app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    shadowOf(getMainLooper()).idle();
    // The noisy broadcast only makes the app start the service, so that intent is passed on by
    // hand.
    send(shadowOf(app).getNextStartedService());
    assertFalse(PlaybackState.playing);
    assertFalse(player(service).getPlayWhenReady());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

    // SLEEP_TIMER_TRIGGERED goes further than PAUSE: it also leaves the foreground and returns the
    // player to STATE_IDLE.
    send("SLEEP_TIMER_TRIGGERED");
    shadowOf(getMainLooper()).idle();
    assertTrue(results.contains("RESULT_PAUSE"));
    assertTrue(shadowOf(service).isForegroundStopped());
    assertEquals(Player.STATE_IDLE, player(service).getPlaybackState());

    send("STOP");
    assertNull(PlaybackState.radioStation);
    assertFalse(PlaybackState.sourceLoaded);
  }

  @Test
  public void audioFocusChanges() throws Exception {
    RadioService service = play("KDSN 1200 AM");
    // The listener is taken from the last focus request the service made, so calling it here acts
    // as the system would.
    AudioManager.OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class))
        .getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();

    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    // A transient loss that allows ducking lowers the volume to 0.2 without pausing, and GAIN
    // restores 1.
    assertEquals(0.2f, player(service).getVolume(), 0f);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertEquals(1f, player(service).getVolume(), 0f);

    // A transient loss pauses playback, and the next GAIN resumes it at full volume.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    assertFalse(PlaybackState.playing);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertTrue(PlaybackState.playing);
    assertTrue(player(service).getPlayWhenReady());
    assertEquals(1f, player(service).getVolume(), 0f);

    // A permanent loss pauses for good: a GAIN afterwards does not resume playback.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertFalse(PlaybackState.playing);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertFalse(PlaybackState.playing);
    assertFalse(player(service).getPlayWhenReady());
  }

  @Test
  public void unreachableStreamEndsInAnErrorDialog() throws Exception {
    Intent intent = pick(launch(), "Hawks Live");
    // Stopping ApiStandIn after the pick leaves the intent pointing at a stream that can no longer
    // be reached.
    standIn.stop();
    standIn = null;

    send(intent);
    Host.waitUntil(() -> results.contains("RESULT_ERROR"));
    assertTrue(PlaybackState.playerError);
    assertFalse(PlaybackState.playing);
    // The RESULT_ERROR broadcast reaches MainActivity's receiver, which shows the dialog.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // A station without a stream fails while its source is built: nothing is left playing.
    results.clear();
    // A new RadioStation has a null name and url, so building its source fails at once and
    // RESULT_ERROR is checked without any wait.
    RadioService service = send(new Intent(app, RadioService.class).putExtra("action", ACTION + "PLAY")
        .putExtra("radioStation", new RadioStation()));
    assertTrue(results.contains("RESULT_ERROR"));
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertTrue(shadowOf(service).isForegroundStopped());
  }
}
