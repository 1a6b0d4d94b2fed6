/*
 * Holds a list response made of a count and a list of AzureAccount values, exposed through plain
 * getters and setters.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

/**
 * DTO for the Azure Accounts Response JSON.
 */
public class AzureAccountsResponse
{
  /**
   * Stored as given; nothing ties it to the size of value, and value stays null until setValue is
   * called.
   */
  private int count;

  private List<AzureAccount> value;

  public int getCount() {
    return count;
  }

  public void setCount(final int count) {
    this.count = count;
  }

  public List<AzureAccount> getValue() {
    return value;
  }

  public void setValue(final List<AzureAccount> value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", AzureAccountsResponse.class.getSimpleName() + "[", "]")
        .add("count=" + count)
        .add("value=" + value)
        .toString();
  }
}
