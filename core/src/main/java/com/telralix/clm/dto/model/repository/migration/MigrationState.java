/*
 * States of a migration; MigrationDetails defaults to RUNNING.
 */
package com.telralix.clm.dto.model.repository.migration;

public enum MigrationState
{
  RUNNING, COMPLETED, FAILED

}
