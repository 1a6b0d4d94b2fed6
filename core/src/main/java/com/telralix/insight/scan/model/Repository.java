package com.telralix.insight.scan.model;

import java.io.Serializable;

/**
 * The repository a scan was taken of; nothing sets it in a workspace scan.
 */
public class Repository
    implements Serializable
{
  private static final long serialVersionUID = -2178424339201465263L;
}
