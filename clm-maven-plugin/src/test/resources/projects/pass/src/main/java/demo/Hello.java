/*
 * Counts each command-line argument in a commons-collections4 bag and prints the bag.
 */
package demo;

import org.apache.commons.collections4.bag.HashBag;

public class Hello {
  public static void main(String[] args) {
    HashBag<String> words = new HashBag<>();
    for (String arg : args) {
      words.add(arg);
    }
    System.out.println(words);
  }
}
