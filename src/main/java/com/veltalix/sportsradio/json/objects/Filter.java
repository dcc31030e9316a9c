/*
 * A standings filter as parsed from JSON, made of a display name and a nullable id.
 */
package com.veltalix.sportsradio.json.objects;

public class Filter {
  private Integer filterId;
  private String name;

  public Integer getFilterId() {
    return filterId;
  }

  public String getName() {
    return name;
  }
}
