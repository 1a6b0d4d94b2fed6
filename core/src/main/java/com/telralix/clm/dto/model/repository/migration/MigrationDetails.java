/*
 * Tracks one migration's state, which starts at RUNNING by default. success and failure overwrite
 * it unconditionally, and volatile makes each write visible to other threads calling getState.
 */
package com.telralix.clm.dto.model.repository.migration;

public class MigrationDetails
{

  private volatile MigrationState state;

  public MigrationDetails() {
    this(MigrationState.RUNNING);
  }

  public MigrationDetails(final MigrationState state) {
    this.state = state;
  }

  public MigrationState getState() {
    return state;
  }


  public void success() {
    this.state = MigrationState.COMPLETED;
  }

  public void failure() {
    this.state = MigrationState.FAILED;
  }
}
