package com.telralix.insight.ci;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance is shared by all layers of an image. The first registration of a path wins; later
 * files or whiteouts for that path are rejected.
 */
public class WhiteoutTracker extends FileVisitor {

  /* Track the processed files */
  private Set<File> seenFiles;

  public WhiteoutTracker(final FileVisitor parent) {
    super(parent);
    seenFiles = new HashSet<>();
  }

  @Override
  public FileVisitor openChild(final File parentFile, final String name) throws IOException {
    FileVisitor child = super.openChild(parentFile, name);
    if (child != null) {
        // Every child gets a LayerTarFilter pointing back at this tracker, so all layers share one
        // seenFiles set.
        return new LayerTarFilter(this, child);
    }
    return null;
  }

  /**
   * Decides whether the passed path shall be processed.
   * 
   * @param path the path of the current file
   * @return true if it shall be processed, false if a whiteout is detected
   *         or if it has been already scanned
   */
  public boolean registerPath(String path) {

    boolean isWhiteout = DockerManifest.isWhiteout(path);
    // A whiteout "dir/.wh.foo" is recorded as "dir/foo", so it blocks copies of foo that are
    // registered after it.
    File currentFile = resolvePath(path, isWhiteout); // The internal DockerManifest.WHITEOUT_PREFIX will be stripped out

    // We already scanned this file
    if (seenFiles.contains(currentFile)) { 
      return false;
    }
    
    // Whiteouts are recorded as well, but they themselves are never accepted.
    seenFiles.add(currentFile);
    
    return !isWhiteout;
  }

  /**
   * Tells whether a path registered before, such as the whiteout of an upper layer, hides the
   * passed one. Unlike registerPath, it records nothing.
   */
  public boolean isHidden(String path) {
    return seenFiles.contains(new File(path));
  }

  /**
   * Resolve the file path
   * @param path the path of the current file
   * @param isWhiteout true if the passed path contains a whiteout
   * @return the resolved file
   */
  private File resolvePath(String path, boolean isWhiteout) {
    File currentFile = new File(path);
    
    if (isWhiteout) {         
      //Remove whiteout prefix .wh.
      currentFile = stripWhiteoutPrefix(currentFile);
    }
    return currentFile;
  }
  
  /**
   * Strips out the whiteout prefix .wh. 
   * @param currentFile the whiteout file
   * @return the File name without the prefix
   */
  private File stripWhiteoutPrefix(File currentFile) {
    // Example: "usr/lib/.wh.libx.so" becomes "usr/lib/libx.so". It is only reached for names that
    // start with the prefix. A bare name has a null parent, which this File constructor accepts.
    return new File(currentFile.getParentFile(), currentFile.getName().substring(DockerManifest.WHITEOUT_PREFIX.length()));
  }
}
