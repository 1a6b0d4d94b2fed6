package com.telralix.nexus.scm.bitbucket;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * A POJO to easily represent the Links JSON object that is returned in a BitBucket Repo response
 * {
 * "avatar": {
 * "href": "https://bitbucket.org/account/{user}/avatar/"
 * },
 * "commits": {
 * "href": "https://api.bitbucket.org/2.0/repositories/{user}/{repo}/commits"
 * },
 * "clone": [
 * {
 * "href": "https://{user}@bitbucket.org/{user}/{repo}.git",
 * "name": "https"
 * },
 * ]
 */
public class Links
{
  private List<Link> clone;
  /**
   * This list is only tested with contains, so its order sets no preference.
   */
  private static final List<String> HTTP_PROTOCOLS = ImmutableList.of("https", "http");

  public List<Link> getClone() {
    return clone;
  }

  public void setClone(List<Link> clone) {
    this.clone = clone;
  }

  @Override
  public String toString() {
    return "Links{" +
        "clone='" + clone + '\'' +
        '}';
  }

  /**
   * Returns whichever of "https" or "http" comes first in the clone list. Throws
   * NullPointerException when clone was never set.
   */
  public Optional<Link> getHttpsClone() {
    return clone.stream().filter(u -> HTTP_PROTOCOLS.contains(u.getName())).findFirst();
  }

  /**
   * The name must equal "ssh" exactly, including case.
   */
  public Optional<Link> getSshClone() {
    return clone.stream().filter(u -> "ssh".equals(u.getName())).findFirst();
  }
}
