/*
 * A standings row holding an id, a name and a record. StandingsAdapter shows the name and
 * wins-losses, and TeamStationAdapter groups stations under a team by teamId.
 */
package com.veltalix.sportsradio.json.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A standings row. Parcelable so that it travels with a station in RadioService's intents.
 */
public class Team implements Parcelable {
  private int teamId;
  private String name;
  private int wins;
  private int losses;

  /**
   * Fields are read back in exactly the order writeToParcel writes them: teamId, name, wins,
   * losses. Changing only one side scrambles the team after it crosses an intent.
   */
  public static final Creator<Team> CREATOR = new Creator<Team>() {
    @Override
    public Team createFromParcel(Parcel in) {
      Team team = new Team();
      team.teamId = in.readInt();
      team.name = in.readString();
      team.wins = in.readInt();
      team.losses = in.readInt();
      return team;
    }

    @Override
    public Team[] newArray(int size) {
      return new Team[size];
    }
  };

  public int getTeamId() {
    return teamId;
  }

  public String getName() {
    return name;
  }

  public int getWins() {
    return wins;
  }

  public int getLosses() {
    return losses;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(teamId);
    dest.writeString(name);
    dest.writeInt(wins);
    dest.writeInt(losses);
  }
}
