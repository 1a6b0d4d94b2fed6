/*
 * Groups a list of character changes with one LineChange in a mutable bean; both are null until
 * set, and the same two fields also exist on LineChange.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

public class LineCharBlock {

  private List<CharChange> charChange;
  private LineChange lineChange;

  public List<CharChange> getCharChange() {
    return charChange;
  }

  public void setCharChange(List<CharChange> charChange) {
    this.charChange = charChange;
  }

  public LineChange getLineChange() {
    return lineChange;
  }

  public void setLineChange(LineChange lineChange) {
    this.lineChange = lineChange;
  }

  @Override
  public String toString() {
    // The charChange list is wrapped in quotes while lineChange is not, e.g. charChange='[...]',
    // lineChange=LineChange[...].
    return new StringJoiner(", ", LineCharBlock.class.getSimpleName() + "[", "]")
        .add("charChange='" + charChange + "'")
        .add("lineChange=" + lineChange)
        .toString();
  }
}
