/*
 * Pairs a value's bytes with an error; END, with both fields null, serves as a sentinel.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg;

public class DBEntry {
    public static final DBEntry END = new DBEntry(null, null);

    public final byte[] value;
    public final Exception err;

    public DBEntry(byte[] value, Exception err) {
        this.value = value;
        this.err = err;
    }
}
