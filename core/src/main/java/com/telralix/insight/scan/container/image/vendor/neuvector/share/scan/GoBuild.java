/*
 * Parses line-based Go build-information text into a BuildInfo holding the main module,
 * dependencies with optional replacements, and build settings. parseBuildInfo dispatches each line
 * on its leading keyword and tab. Module columns go to readModuleLine, and quoted build keys and
 * values go to quotedPrefix and unquote. Lines with any other prefix are ignored, and a malformed
 * known line aborts the whole parse with an exception.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import java.util.ArrayList;
import java.util.List;

public class GoBuild {

  public static class BuildInfo {
    public String goVersion;
    public String path;
    public Module main;
    public List<Module> deps = new ArrayList<Module>();
    public List<BuildSetting> settings = new ArrayList<BuildSetting>();
  }

  public static class Module {
    public String path;
    public String version;
    public String sum;
    /**
     * Set only by a "=>" line directly after this module's mod or dep line.
     */
    public Module replace;

    public Module(String path, String version, String sum) {
      this.path = path;
      this.version = version;
      this.sum = sum;
    }
  }

  public static class BuildSetting {
    public String key;
    public String value;

    public BuildSetting(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  public static BuildInfo parseBuildInfo(String data) throws Exception {

    BuildInfo bi = new BuildInfo();
    int lineNum = 1;
    String[] lines = data.split("\n");
    // Holds the most recent mod or dep module; a "=>" line attaches to it and clears it, so a
    // second consecutive replacement line fails.
    Module last = null;

    for(String line: lines) {
      if (line.startsWith("path\t")) {
        bi.path = line.substring("path\t".length());
      } else if (line.startsWith("mod\t")){
        String[] elem = line.substring("mod\t".length()).split("\t");
        last = readModuleLine(elem);
        bi.main = last;
      } else if (line.startsWith("dep\t")) {
        String[] elem = line.substring("dep\t".length()).split("\t");
        last = readModuleLine(elem);
        bi.deps.add(last);
      } else if (line.startsWith("=>\t")) {
        // The limit keeps the trailing empty sum of a local replacement ("=>\t./dep\t(devel)\t").
        String[] elem = line.substring("=>\t".length()).split("\t", -1);
        if(elem.length != 3) {
          throw new Exception("expected 3 columns for replacement; got "+elem.length);
        }
        if (last == null) {
          throw new Exception("replacement with no module on previous line");
        }
        last.replace = new Module(elem[0], elem[1], elem[2]);
        last = null;
      } else if (line.startsWith("build\t")) {
        String kv = line.substring("build\t".length());
        if (kv.length() < 1) {
          throw new Exception("build line missing '='");
        }

        String key, rawValue;
        // A key starting with a quote runs through the matching closing quote and must be followed
        // by '='; a key starting with '=' also goes to quotedPrefix, which rejects it, so empty
        // keys fail.
        if (kv.charAt(0) == '=' || kv.charAt(0) == '`' || kv.charAt(0) == '"') {
          String rawKey = quotedPrefix(kv);
          if (rawKey == null) {
            throw new Exception("invalid quoted key in build line");
          }
          if (kv.length() == rawKey.length()) {
            throw new Exception("build line missing '=' after quoted key");
          }
          if (kv.charAt(rawKey.length()) != '=') {
            throw new Exception("unexpected character after quoted key: " + kv.charAt(rawKey.length()));
          }
          key = unquote(rawKey);
          rawValue = kv.substring(rawKey.length()+1);
        } else {
          int eqIndex = kv.indexOf('=');
          if (eqIndex == -1) {
            throw new Exception("build line missing '=' after key");
          }
          key = kv.substring(0, eqIndex);
          rawValue = kv.substring(eqIndex+1);
        }
        String value = rawValue;
        // Example: build, tab, "a b"=`x y` gives key a b and value x y, while build, tab,
        // CGO_ENABLED=1 splits at the first '=' into CGO_ENABLED and 1.
        if (rawValue.length() > 0 && (rawValue.charAt(0) == '`' || rawValue.charAt(0) == '"')){
          value = unquote(rawValue);
        }
        bi.settings.add(new BuildSetting(key, value));
      }
      lineNum ++;
    }

    return bi;
  }

  private static Module readModuleLine(String[] elem) throws Exception {
    // Columns come from split without a limit, so trailing empty columns are dropped; a missing
    // third column gives an empty sum.
    if(elem.length != 2 && elem.length != 3) {
      throw new Exception("expected 2 or 3 columns; got "+elem.length);
    }
    String version = elem[1];
    String sum = elem.length == 3 ? elem[2] : "";
    return new Module(elem[0], version, sum);
  }

  private static String quotedPrefix(String s) {
    if (s.length() < 2){
      return null;
    }
    char quote = s.charAt(0);
    if (quote != '`' && quote != '"') {
      return null;
    }
    // Returns the prefix through the next identical quote character, so "k"=v gives "k"; a missing
    // closing quote gives null.
    int end = s.indexOf(quote, 1);
    if (end == -1) {
      return null;
    }
    return s.substring(0, end+1);
  }

  private static String unquote(String s) throws Exception {
    if (s.length() < 2) {
      throw new Exception("invalid quoted string: "+s);
    }
    char quote = s.charAt(0);
    if (quote != '`' && quote != '"') {
      throw new Exception("invalid quoted string: "+s);
    }
    // Only strips the two outer characters; escape sequences stay as they are, and the last
    // character is not checked against the opening quote.
    return s.substring(1,s.length()-1);
  }
}
