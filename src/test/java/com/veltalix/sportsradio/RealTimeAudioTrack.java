/*
 * Makes a shadowed AudioTrack report a playback head that advances with SystemClock uptime while
 * playing. play records the start, pause folds the elapsed frames into playedFrames, and flush
 * zeroes them. getPlaybackHeadPosition never reports more than the base shadow's own position.
 */
package com.veltalix.sportsradio;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output as a device has it: while playing, the playback head follows the clock
 * at the track's sample rate, up to the frames written. Robolectric's own track plays each write
 * at once, so a player would run through its whole buffer in one step.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
  @RealObject
  private AudioTrack track;
  private long playedFrames;
  /**
   * -1 means not playing; otherwise it holds the uptime in milliseconds when the current run
   * began.
   */
  private long playingSince = -1;

  @Override
  @Implementation
  protected void play() {
    super.play();
    playingSince = SystemClock.uptimeMillis();
  }

  @Implementation
  protected void pause() {
    // This must run before playingSince is cleared, because the head position reads it.
    playedFrames = getPlaybackHeadPosition();
    playingSince = -1;
    Shadow.directlyOn(track, AudioTrack.class, "pause");
  }

  @Override
  @Implementation
  protected void flush() {
    super.flush();
    playedFrames = 0;
    // A flush while playing restarts the clock, so frames written afterwards are counted from now.
    playingSince = playingSince < 0 ? -1 : SystemClock.uptimeMillis();
  }

  @Override
  @Implementation
  protected int getPlaybackHeadPosition() {
    // At 8000 Hz, 250 ms after play gives 250 * 8000 / 1000 = 2000 frames, which are added to
    // those kept at the last pause.
    long playing = playingSince < 0 ? 0 : (SystemClock.uptimeMillis() - playingSince) * track.getSampleRate() / 1000;
    return (int) Math.min(super.getPlaybackHeadPosition(), playedFrames + playing);
  }
}
