/*
 * Reads lines like BufferedReader but keeps each line's terminator ("\n", "\r" or "\r\n") at the
 * end of the returned string, so joining the returned lines gives back the input text unchanged.
 */
package com.telralix.nexus.iq.manifests.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Implementation of BufferedReader which makes sure to include the end of line character (\n).
 */
public class EndOfLineAwareBufferedReader extends BufferedReader {

  public EndOfLineAwareBufferedReader(final Reader in) {
    super(in);
  }


  @Override
  public String readLine() throws IOException {
    int character;
    StringBuilder line = new StringBuilder();
    while ((character = read()) != -1) {
      char ch = (char) character;
      line.append(ch);
      if (ch == '\n') {
        break;
      }
      // A lone "\r" also ends a line; mark(1) lets reset() push back the next character when it is
      // not "\n", so that character starts the next line.
      if (ch == '\r') {
        mark(1);
        ch = (char) read();
        if (ch == '\n') {
          line.append(ch);
        }
        else {
          reset();
        }
        break;
      }
    }
    // An empty builder means the stream ended before any character was read; a last line without a
    // terminator is still returned.
    return line.length() == 0 ? null : line.toString();
  }

}
