package com.telralix.insight.scan.anon;

import com.telralix.insight.scan.model.ScanItem;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Hides the paths of scanned items: the path is replaced by the SHA-1 of the complete path, so the
 * server can still tell items apart without learning the names.
 */
public class Anonymizer
{
  public static final String NO_PATH_REASON = "anonymized";

  public void anonymize(final ScanItem item) {
    if (item.getPath() == null) {
      return;
    }
    item.setNameSha1(DigestUtils.sha1Hex(item.getPath()));
    item.setPath(null);
    item.setNoPathReason(NO_PATH_REASON);
  }
}
