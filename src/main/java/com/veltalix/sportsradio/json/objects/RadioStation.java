/*
 * A station parsed from the API and carried inside intents to RadioService. writeToParcel writes
 * teamId, then name, then url, and createFromParcel must read them in exactly that order, or the
 * fields land in the wrong places.
 */
package com.veltalix.sportsradio.json.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A team's radio station. RadioService compares stations with equals to decide whether the loaded
 * source can be kept.
 */
public class RadioStation implements Parcelable {
  private int teamId;
  private String name;
  private String url;

  public static final Creator<RadioStation> CREATOR = new Creator<RadioStation>() {
    @Override
    public RadioStation createFromParcel(Parcel in) {
      // No constructor is declared, so instances come from the default one; their fields are
      // filled here or by the JSON parser, and a bare instance has a null name and url.
      RadioStation station = new RadioStation();
      station.teamId = in.readInt();
      station.name = in.readString();
      station.url = in.readString();
      return station;
    }

    @Override
    public RadioStation[] newArray(int size) {
      return new RadioStation[size];
    }
  };

  public int getTeamId() {
    return teamId;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Changing the url changes equals and hashCode, so a station whose url has been replaced no
   * longer equals the station it came from.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RadioStation)) {
      return false;
    }
    RadioStation other = (RadioStation) o;
    return teamId == other.teamId && Objects.equals(name, other.name) && Objects.equals(url, other.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(teamId, name, url);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(teamId);
    dest.writeString(name);
    dest.writeString(url);
  }
}
