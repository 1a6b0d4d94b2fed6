/*
 * Holds one changed entry as a mutable bean: a source item string, a nested ItemContent and a
 * change type string, all null until set. Any string is accepted as the change type, and toString
 * prints the nested item through ItemContent's own toString.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

public class GitChange {
  private String sourceServerItem;
  private ItemContent item;
  private String changeType;

  public String getChangeType() {
    return changeType;
  }

  public void setChangeType(final String changeType) {
    this.changeType = changeType;
  }

  public String getSourceServerItem() {
    return sourceServerItem;
  }

  public void setSourceServerItem(final String sourceServerItem) {
    this.sourceServerItem = sourceServerItem;
  }

  public ItemContent getItem() {
    return item;
  }

  public void setItem(final ItemContent item) {
    this.item = item;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", GitChange.class.getSimpleName() + "[", "]")
        .add("sourceServerItem='" + sourceServerItem + "'")
        .add("item=" + item)
        .add("changeType='" + changeType + "'")
        .toString();
  }
}
