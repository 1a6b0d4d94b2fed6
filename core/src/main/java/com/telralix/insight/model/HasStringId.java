package com.telralix.insight.model;

/**
 * An entity whose identity is a string id.
 */
public interface HasStringId
{
  String getId();

  void setId(String id);
}
