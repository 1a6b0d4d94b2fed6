/*
 * Contract for package database readers that stream raw entries through a queue and close their
 * store.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.db;

import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.DBEntry;

import java.util.concurrent.BlockingQueue;

public interface RpmDBInterface extends AutoCloseable {
    BlockingQueue<DBEntry> read();
}
