package com.telralix.insight.brain.model;

/**
 * The kind of owner an ancestor row points at. Stored by constant name.
 */
public enum OwnerType
{
  APPLICATION,
  ORGANIZATION,
  REPOSITORY,
  REPOSITORY_CONTAINER,
  REPOSITORY_MANAGER
}
