/*
 * Plays a radio stream with ExoPlayer inside an Android service. onStartCommand reads each
 * intent's "action" extra and maps it to start, pause, stop, restart, mute or unmute. Starting
 * asks for audio focus and, once it is granted, records station and team in PlaybackState. It then
 * builds a media source unless the prepared one is for the same station, takes wake and Wi-Fi
 * locks, and goes foreground with a notification whose buttons send intents back here. Focus
 * changes, headphone unplugging and player errors call the same private methods. Outcomes go out
 * as local RECEIVERRESULT broadcasts carrying a "result" extra, and PlaybackState's playing, error
 * and source-loaded flags tie these paths together.
 */
package com.veltalix.sportsradio.mediaPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.veltalix.proBaseballRadio.R;
import com.veltalix.sportsradio.activity.main.MainActivity;
import com.veltalix.sportsradio.json.objects.RadioStation;
import com.veltalix.sportsradio.json.objects.Team;

import org.apache.commons.lang3.StringUtils;

public class RadioService extends Service implements Player.EventListener {

    /**
     * Built in onCreate and set to null in onDestroy; most callers check it for null before use.
     */
    private SimpleExoPlayer player;
    private PowerManager powerManager;
    /**
     * Partial wake lock that keeps the CPU running with the screen off. It is held only from
     * acquireLocks in startPlayback until the next releaseLocks.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager wifiManager;
    /**
     * High-performance Wi-Fi lock, taken and released together with the wake lock.
     */
    private WifiManager.WifiLock wifiLock;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Rebuilt by showNotification before each startForeground call, so its first button matches
     * PlaybackState.playing at that moment.
     */
    private Notification notification;

    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    /**
     * Guards pendingResume and resumeOnFocusGain, which both the focus listener and startPlayback
     * write.
     */
    final Object focusLock = new Object();
    /**
     * Set when a focus request comes back delayed. A later AUDIOFOCUS_GAIN then starts playback,
     * while a permanent or transient loss cancels it.
     */
    boolean pendingResume = false;
    /**
     * Set on a transient focus loss to whether playback was running, so a later AUDIOFOCUS_GAIN
     * resumes only a stream that was playing.
     */
    boolean resumeOnFocusGain = false;

    private RadioStation station;
    private Team team;
    /**
     * Picks RESULT_PLAY or RESULT_PLAY_NO_UI for the ready broadcast. The PLAY action sets it
     * false and the notification's NPLAY action sets it true.
     */
    private boolean showUi;

    /**
     * Sets up what the service reuses for its whole lifetime: the two locks, the player, the focus
     * request and the unplug receiver, which onDestroy unregisters. Both lock tags start with the
     * app name.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name) + ":ProRadioWakeLock");

        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        this.wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getString(R.string.app_name) + ":ProRadioWifiLock");

        createPlayer();

        //Create the audio manager variable
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        //Create the audio focus request if using Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
            // Accepting delayed gain is what lets requestAudioFocus return
            // AUDIOFOCUS_REQUEST_DELAYED in startPlayback. The platform requires a change listener
            // whenever delayed gain is accepted.
            this.audioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this.audioFocusListener)
                    .build();
        }

        //Create receiver for headphones unplugged intent to pause playback
        IntentFilter noisyIntentFilter = new IntentFilter();
        noisyIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(this.noisyReceiver, noisyIntentFilter);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    //Listens for and handles audio focus changes due to external events
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A permanent loss pauses and forgets any resume, and a transient loss pauses and
            // remembers whether to resume. Ducking drops the volume to 20% without pausing. A gain
            // restores full volume and restarts playback if a resume is pending.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    //Focus lost permanently
                    synchronized (focusLock) {
                        resumeOnFocusGain = false;
                        pendingResume = false;
                    }
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //Focus lost temporarily
                    synchronized (focusLock) {
                        // For example, a call that arrives while playing sets this true, and the
                        // gain after the call runs startPlayback. If the stream was already
                        // paused, this stays false and the stream stays paused.
                        resumeOnFocusGain = PlaybackState.playing;
                        pendingResume = false;
                    }
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //Can continue playing at a reduced volume
                    if (player != null) {
                        player.setVolume(0.2f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    //Regained audio focus
                    // Undoes any ducking, whether or not playback resumes.
                    restoreVolume();
                    // Both flags are cleared before startPlayback runs, so that a second delayed
                    // answer from it can set pendingResume again.
                    if (pendingResume || resumeOnFocusGain) {
                        synchronized (focusLock) {
                            pendingResume = false;
                            resumeOnFocusGain = false;
                        }

                        startPlayback();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    //Listener for headphones unplug event
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes the pause through onStartCommand as a PAUSE intent. Unlike the notification's
            // NPAUSE, that path neither rebuilds the notification nor broadcasts RESULT_PAUSE.
            if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Intent pauseIntent = new Intent(context, RadioService.class);
                pauseIntent.putExtra("action", "com.example.sportsradio.mediaPlayer.PAUSE");
                context.startService(pauseIntent);
            }
        }
    };

    /**
     * The player is stopped, released and nulled so that later null-checked calls skip it. Then
     * the locks, audio focus and the unplug receiver are given up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        this.player.stop();
        this.player.release();
        this.player = null;

        releaseLocks();
        abandonAudioFocus();
        unregisterReceiver(this.noisyReceiver);
    }

    /**
     * Dispatches on the "action" string extra. A null intent, or one without an action, does
     * nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && intent.getStringExtra("action") != null) {
            switch(intent.getStringExtra("action")) {
                case "com.example.sportsradio.mediaPlayer.PLAY":
                    // Station and team come from the caller's intent and replace the ones held
                    // here; startPlayback uses them for the source and for the shared state.
                    this.station = intent.getParcelableExtra("radioStation");
                    this.team = intent.getParcelableExtra("team");
                    this.showUi = false;

                    startPlayback();
                    break;
                case "com.example.sportsradio.mediaPlayer.STOP":
                    // stopPlayback leaves the shared station set, so only STOP clears it.
                    PlaybackState.radioStation = null;

                    stopPlayback();
                    break;
                case "com.example.sportsradio.mediaPlayer.MUTE":
                    mute();
                    break;
                case "com.example.sportsradio.mediaPlayer.UNMUTE":
                    restoreVolume();
                    break;
                case "com.example.sportsradio.mediaPlayer.PAUSE":
                    pausePlayback();
                    break;
                case "com.example.sportsradio.mediaPlayer.NPAUSE":
                    // playing is cleared before showNotification, so the rebuilt notification
                    // offers Play with the current station and team.
                    PlaybackState.playing = false;
                    PlaybackState.playerError = false;
                    showNotification();

                    if (this.player != null) {
                        this.player.setPlayWhenReady(false);
                    }
                    releaseLocks();

                    // startForeground posts the updated notification, and stopForeground(false)
                    // then drops foreground status while keeping it on screen. The paused service
                    // is no longer foreground, but its Play button stays available, and audio
                    // focus is kept.
                    startForeground(1, this.notification);
                    stopForeground(false);

                    Intent npauseIntent = new Intent("com.example.sportsradio.mediaPlayer.RECEIVERRESULT");
                    npauseIntent.putExtra("result", "com.example.sportsradio.mediaPlayer.RESULT_PAUSE");
                    this.localBroadcastManager.sendBroadcast(npauseIntent);
                    break;
                case "com.example.sportsradio.mediaPlayer.NPLAY":
                    // Sent by the notification's Play button, with the station and team that
                    // showNotification stored in it.
                    this.station = intent.getParcelableExtra("radioStation");
                    this.team = intent.getParcelableExtra("team");
                    this.showUi = true;

                    startPlayback();
                    break;
                case "com.example.sportsradio.mediaPlayer.SLEEP_TIMER_TRIGGERED":
                    // The notification is posted in the foreground first, and stopPlayback then
                    // removes it with stopForeground(true). Listeners receive RESULT_PAUSE, not a
                    // separate stop result.
                    showNotification();
                    startForeground(1, this.notification);

                    stopPlayback();

                    Intent sleepIntent = new Intent("com.example.sportsradio.mediaPlayer.RECEIVERRESULT");
                    sleepIntent.putExtra("result", "com.example.sportsradio.mediaPlayer.RESULT_PAUSE");
                    this.localBroadcastManager.sendBroadcast(sleepIntent);
                    break;
                case "com.example.sportsradio.mediaPlayer.TO_LIVE":
                    // Reloads the current station's source from scratch while keeping locks, focus
                    // and foreground status.
                    restartPlayback();
                    break;
                default:
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * When the app's task is swiped away, the service ends itself only if nothing is playing; a
     * running stream keeps it alive.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(PlaybackState.playing == false) {
            stopSelf();
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroup, TrackSelectionArray trackSelections) {

    }

    /**
     * Only the state is cached here. playWhenReady comes from onPlayerStateChanged, and
     * logPlayerState combines the two.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        this.playbackState = playbackState;
        logPlayerState();
    }

    /**
     * Takes only playWhenReady from its arguments; the state argument is left to
     * onPlaybackStateChanged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.playWhenReady = playWhenReady;
        logPlayerState();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    /**
     * prepareSource also calls this, with a renderer exception it builds itself. stopPlayback
     * clears playerError, so the flag is set after it, and startPlayback reads the flag to skip
     * starting the player.
     */
    @Override
    public void onPlayerError(ExoPlaybackException playerError) {
        Log.e("RadioService", "Error playing radio station");
        stopPlayback();
        PlaybackState.playerError = true;

        Intent errorIntent = new Intent("com.example.sportsradio.mediaPlayer.RECEIVERRESULT");
        errorIntent.putExtra("result", "com.example.sportsradio.mediaPlayer.RESULT_ERROR");
        this.localBroadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * The isHeld checks keep repeated calls harmless. Both locks are reference-counted by default,
     * so a second acquire would need a second release.
     */
    private void acquireLocks() {
        if(this.wakeLock.isHeld() == false) {
            this.wakeLock.acquire();
        }

        if(this.wifiLock.isHeld() == false) {
            this.wifiLock.acquire();
        }
    }

    /**
     * Called on pause, stop, NPAUSE and destroy; the isHeld checks make it a no-op when neither
     * lock is held.
     */
    private void releaseLocks() {
        if(this.wakeLock.isHeld() == true) {
            this.wakeLock.release();
        }

        if(this.wifiLock.isHeld() == true) {
            this.wifiLock.release();
        }
    }

    /**
     * Mirrors the request in startPlayback. On Android 8+ the same AudioFocusRequest is abandoned;
     * on older versions, the listener it was registered with.
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
        } else {
            this.audioManager.abandonAudioFocus(this.audioFocusListener);
        }
    }

    /**
     * Asks for audio focus, then either starts playing or, on a delayed answer, waits for the
     * listener. If focus is refused, nothing changes and nothing is broadcast.
     */
    private void startPlayback() {
        //Try to get audio focus
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = this.audioManager.requestAudioFocus(this.audioFocusRequest);
        } else {
            result = this.audioManager.requestAudioFocus(this.audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //We have focus so can play
            PlaybackState.playing = true;
            PlaybackState.playerError = false;
            // Must be computed before radioStation is overwritten below, because the prepared
            // source is kept only when it belongs to the same station. Resuming station A after a
            // pause keeps this true and skips the rebuild in prepareSource, while switching to
            // station B sets it false.
            PlaybackState.sourceLoaded = PlaybackState.sourceLoaded == true && (PlaybackState.radioStation != null && PlaybackState.radioStation.equals(this.station));
            PlaybackState.radioStation = this.station;
            PlaybackState.team = this.team;

            // Built after playing is set, so the notification shows Pause.
            showNotification();

            this.prepareSource();
            // A source that could not be built has already stopped playback and reported the
            // error.
            if (PlaybackState.playerError) {
                return;
            }
            // Once the player reaches READY with this set, logPlayerState sends the play
            // broadcast.
            this.player.setPlayWhenReady(true);
            acquireLocks();

            startForeground(1, this.notification);
        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            // The listener starts playback when the delayed focus is granted.
            synchronized (focusLock) {
                pendingResume = true;
            }
        }
    }

    /**
     * Unlike stopPlayback, this keeps locks, focus and foreground. The resetting stop and the
     * cleared sourceLoaded make startPlayback build a fresh source from the station URL.
     */
    private void restartPlayback() {
        PlaybackState.playing = false;
        PlaybackState.playerError = false;
        PlaybackState.sourceLoaded = false;

        if(this.player != null) {
            this.player.stop(true);
        }

        startPlayback();
    }

    /**
     * A full stop: the player is reset, locks and focus are released and the notification is
     * removed, but the service itself keeps running.
     */
    private void stopPlayback() {
        PlaybackState.playing = false;
        PlaybackState.playerError = false;
        PlaybackState.sourceLoaded = false;

        if(this.player != null) {
            this.player.stop(true);
        }

        releaseLocks();
        abandonAudioFocus();
        stopForeground(true);
    }

    /**
     * The source and foreground status are left as they are, so resuming reuses the prepared
     * stream. The locks are released; startPlayback takes them again.
     */
    private void pausePlayback() {
        PlaybackState.playing = false;
        PlaybackState.playerError = false;

        if(this.player != null) {
            this.player.setPlayWhenReady(false);
        }
        releaseLocks();
    }

    /**
     * Any later AUDIOFOCUS_GAIN also undoes the mute, because the listener restores full volume.
     */
    private void mute() {
        if(this.player != null) {
            this.player.setVolume(0.0f);
        }
    }

    /**
     * Used by UNMUTE and by focus gain, so it undoes both a mute and ducking.
     */
    private void restoreVolume() {
        if(this.player != null) {
            this.player.setVolume(1.0f);
        }
    }

    /**
     * Registering the service as a listener is what delivers the state, error and other player
     * callbacks above.
     */
    private void createPlayer() {
        this.player = new SimpleExoPlayer.Builder(this).build();
        this.player.addListener(this);
    }

    /**
     * Does nothing while sourceLoaded is true. A URL whose extension from
     * PlaylistUrlExtractor.getExtension is m3u8 gets an HLS source with chunkless preparation;
     * every other URL gets a progressive source. The HTTP factory uses the app's user agent and
     * the library's default timeouts, and allows redirects between http and https.
     */
    private void prepareSource() {
        if(PlaybackState.sourceLoaded == false) {
            try {
                DefaultHttpDataSourceFactory defaultDataSourceFactory =
                        new DefaultHttpDataSourceFactory(getString(R.string.user_agent), null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);

                BaseMediaSource mediaSource;

                if(StringUtils.equals(PlaylistUrlExtractor.getExtension(this.station.getUrl()), "m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(defaultDataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(
                            new MediaItem.Builder().setUri(Uri.parse(this.station.getUrl())).setMimeType("application/x-mpegURL").build()
                    );
                } else {
                    mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                            .createMediaSource(new MediaItem.Builder().setUri(Uri.parse(this.station.getUrl())).setMimeType("application/x-mpegURL").build());
                }

                this.player.setMediaSource(mediaSource);
                this.player.prepare();

                PlaybackState.sourceLoaded = true;
            } catch (Exception ex) {
                Log.e("RadioService", "Error playing radio station", ex);
                // Any failure here, including a null station or URL, becomes onPlayerError. That
                // call stops playback, sets playerError and broadcasts RESULT_ERROR.
                onPlayerError(ExoPlaybackException.createForRenderer(ex, null, 0, null, C.FORMAT_HANDLED));
            }
        }
    }

    /**
     * Last values reported by the two player callbacks, starting as not playing and idle.
     */
    private boolean playWhenReady = false;
    private int playbackState = Player.STATE_IDLE;

    /**
     * Logs the cached pair. When the state is READY and playWhenReady is true, it also broadcasts
     * the play result, and each callback that arrives while both hold sends that broadcast again.
     */
    public void logPlayerState() {
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";

        switch (this.playbackState) {
            case Player.STATE_IDLE:
                stateString += "idle";
                break;
            case Player.STATE_BUFFERING:
                stateString += "buffering";
                break;
            case Player.STATE_READY:
                stateString += "ready";

                if(this.playWhenReady) {
                    Intent readyIntent = new Intent("com.example.sportsradio.mediaPlayer.RECEIVERRESULT");
                    readyIntent.putExtra("result", this.showUi ? "com.example.sportsradio.mediaPlayer.RESULT_PLAY" : "com.example.sportsradio.mediaPlayer.RESULT_PLAY_NO_UI");
                    this.localBroadcastManager.sendBroadcast(readyIntent);
                }
                break;
            case Player.STATE_ENDED:
                stateString += "ended";
                break;
            default:
                stateString += "unknown";
                break;
        }

        Log.d("RadioService", stateString);
    }

    /**
     * Builds the notification without posting it; startForeground does the posting. The first
     * button toggles between Pause and Play according to PlaybackState.playing, and the second
     * sends TO_LIVE.
     */
    private void showNotification() {
        // The PendingIntent to launch activity.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* Create or update. */
            NotificationChannel channel = new NotificationChannel("com.example.sportsradio.RADIO_CHANNEL.1.2.5",
                    "Radio Station Controls",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // Uses the same channel ID that is created above on Android 8+.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.example.sportsradio.RADIO_CHANNEL.1.2.5");
        builder.setContentTitle(getString(R.string.app_name) + " is streaming");
        builder.setContentText("Tap to return to app");
        builder.setSmallIcon(2131230957);
        builder.setColor(ContextCompat.getColor(this, R.color.primary));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        builder.setContentIntent(activityPendingIntent);

        Intent intent = new Intent(this, RadioService.class);
        NotificationCompat.Action.Builder action;
        if(PlaybackState.playing) {
            intent.putExtra("action", "com.example.sportsradio.mediaPlayer.NPAUSE");
            // Request code 1 with FLAG_UPDATE_CURRENT means each rebuild replaces the extras of
            // the single pending intent behind the first button, whether it shows Pause or Play.
            PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            action = new NotificationCompat.Action.Builder(android.R.drawable.ic_media_pause, "Pause", pendingIntent);
        } else {
            intent.putExtra("action", "com.example.sportsradio.mediaPlayer.NPLAY");
            intent.putExtra("radioStation", this.station);
            intent.putExtra("team", this.team);

            PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            action = new NotificationCompat.Action.Builder(android.R.drawable.ic_media_play, "Play", pendingIntent);
        }
        builder.addAction(action.build());

        intent = new Intent(this, RadioService.class);
        intent.putExtra("action", "com.example.sportsradio.mediaPlayer.TO_LIVE");

        // A separate request code keeps this pending intent apart from the first button's. Intents
        // to the same service that differ only in extras would otherwise match.
        PendingIntent pendingIntent = PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        action = new NotificationCompat.Action.Builder(android.R.drawable.ic_media_next, "Live", pendingIntent);
        builder.addAction(action.build());

        this.notification = builder.build();
    }
}
