/*
 * Extracts Cargo packages from lockfile lines. After each "[[package]]" header the next two lines
 * are read as name and version, and a package is kept only when both parse to non-empty values.
 * toString writes the packages back in the same header-plus-two-lines layout.
 */
package com.telralix.insight.scan.manifest;

import com.telralix.insight.scan.file.CargoProcessor.CargoPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CargoManifest
{
  private static final String HEADER = "[[package]]";

  static final String SEPARATOR = "=";

  private final List<CargoPackage> packages = new ArrayList<>();

  private CargoManifest(final List<String> contents) {
    filterPackages(contents);
  }

  public static CargoManifest fromContents(final List<String> contents) {
    return new CargoManifest(contents);
  }

  private void filterPackages(final List<String> contents) {
    ListIterator<String> iterator = contents.listIterator();
    while (iterator.hasNext()) {
      String line = iterator.next().trim();
      if (line.equals(HEADER)) {
        Map<String, String> coords = readCoords(iterator);
        if (coords.containsKey("name") && coords.containsKey("version")) {
          packages.add(new CargoPackage(coords.get("name"), coords.get("version")));
        }
      }
    }
  }

  private Map<String, String> readCoords(final ListIterator<String> iterator) {
    String nameLine = readLine("name", iterator);
    String versionLine = readLine("version", iterator);
    return parseCoords(nameLine, versionLine);
  }

  /**
   * Consumes the next line even when it does not start with the expected key, returning "" in that
   * case. Coordinates must therefore sit directly under the header with name first, and a consumed
   * line is never examined as a header.
   */
  private String readLine(final String coord, final ListIterator<String> iterator) {
    if (iterator.hasNext()) {
      String line = iterator.next().trim();
      if (line.startsWith(coord)) {
        return line;
      }
    }
    return "";
  }

  /**
   * Splits on "=", keeps only lines with exactly two parts and removes quotes: "version =
   * \"0.4.2\"" maps version to 0.4.2. An empty line, or a value that itself contains "=", is
   * dropped.
   */
  private Map<String, String> parseCoords(final String... lines) {
    Map<String, String> coords = new HashMap<>();
    for (String line : lines) {
      String[] tokens = line.split(SEPARATOR);
      if (tokens.length == 2) {
        String key = tokens[0].trim();
        String val = tokens[1].replaceAll("\"", "").trim();
        if (!val.isEmpty()) {
          coords.put(key, val);
        }
      }
    }
    return coords;
  }

  public List<CargoPackage> getPackages() {
    return packages;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (CargoPackage cargoPackage : packages) {
      sb.append("[[package]]").append("\n");
      sb.append(populate("name", cargoPackage.getName()));
      sb.append(populate("version", cargoPackage.getVersion()));
      // A blank line separates consecutive packages.
      sb.append("\n");
    }
    return sb.toString();
  }

  private String populate(final String label, final String value) {
    return String.format("%s %s \"%s\"\n", label, SEPARATOR, value);
  }
}
