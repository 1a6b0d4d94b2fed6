/*
 * Declares an empty public class App in the org.example package.
 */
package org.example;

public class App {
}
