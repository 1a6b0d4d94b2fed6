/*
 * Pairs a timestamp with an unordered, de-duplicated set of pathnames that starts empty.
 */
package com.telralix.clm.dto.model.component;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RepositoryComponentPathnames {

  public Date time;

  public Set<String> pathnames = new HashSet<>();

}
