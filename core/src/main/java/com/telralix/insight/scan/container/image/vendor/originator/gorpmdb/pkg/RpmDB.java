package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg;

import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb.BerkeleyDB;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.db.RpmDBInterface;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.ndb.RpmNDB;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.sqlite3.SQLite3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Simplified RPMDB interface that encapsulates database reading and package parsing.
 * <p>
 * This class hides all internal complexity including database types, queues,
 * header parsing, and package information extraction. Users only need to open
 * a database path and call listPackages() or getPackage().
 */
public class RpmDB implements AutoCloseable {

    /**
     * The single backend picked by open(). This wrapper owns it and releases it in close().
     */
    private final RpmDBInterface db;

    private RpmDB(RpmDBInterface db) {
        this.db = db;
    }

    /**
     * Open an rpmdb database. The path can be a file or directory.
     * Automatically detects database type (SQLite, BDB, or NDB).
     * 
     * @param path Path to a database file or a RPMDB folder
     * @return Database instance, or null if no supported database type could be opened
     */
    public static RpmDB open(String path) throws Exception {
        // Try to open as SQLite
        try {
            // Probe order matters: SQLite, then BDB, then NDB, and the first backend that opens
            // wins. Exceptions from a probe are swallowed, so an I/O error looks the same as an
            // unrecognised format.
            SQLite3 sqldb = SQLite3.open(path);
            if (sqldb != null) {
                return new RpmDB(sqldb);
            }
        } catch (Exception e) {
            // Not SQLite, try next
        }
        
        // Try to open as BDB
        try {
            BerkeleyDB bdb = BerkeleyDB.open(path);
            if (bdb != null) {
                return new RpmDB(bdb);
            }
        } catch (Exception e) {
            // Not BDB, try next
        }
        
        // Try to open as NDB
        try {
            RpmNDB ndb = RpmNDB.open(path);
            // A null from the last probe returns null, so callers must null-check the result.
            if (ndb == null) {
                return null;
            }
            return new RpmDB(ndb);
        } catch (Exception e) {
            // Not NDB either
        }
        
        return null;
    }

    /**
     * Close the database.
     */
    @Override
    public void close() throws Exception {
        this.db.close();
    }

    /**
     * List all installed packages in the database.
     * 
     * @return List of all installed packages
     * @throws Exception If database reading or package parsing fails
     */
    public List<PackageGo.PackageInfo> listPackages() throws Exception {
        final List<PackageGo.PackageInfo> pkgList = new ArrayList<>();
        // Entries arrive through a blocking queue ended by the DBEntry.END sentinel. take() blocks
        // until the next entry is available.
        final BlockingQueue<DBEntry> entries = db.read();

        while (true) {
            final DBEntry entry = entries.take();
            
            // Identity comparison: only the shared END instance ends the loop.
            if (entry == DBEntry.END) {
                break;
            }

            // An error entry aborts the whole listing, and packages parsed so far are discarded.
            if (entry.err != null) {
                throw entry.err;
            }

            // Parse header and get package info
            final List<EntryGo.IndexEntry> indexEntries = EntryGo.headerImport(entry.value);
            final PackageGo.PackageInfo pkg = PackageGo.getNEVRA(indexEntries);
            pkgList.add(pkg);
        }

        return pkgList;
    }

    /**
     * Get information about a specific package.
     * 
     * @param name Package name to search for
     * @return Package information
     * @throws Exception If package is not found or reading fails
     */
    public PackageGo.PackageInfo getPackage(String name) throws Exception {
        // Reads and parses the whole database on every call, and returns the first package whose
        // name matches.
        final List<PackageGo.PackageInfo> pkgs = listPackages();
        
        for (PackageGo.PackageInfo pkg : pkgs) {
            if (pkg.name.equals(name)) {
                return pkg;
            }
        }

        // No match throws rather than returning null.
        throw new Exception(name + " is not installed");
    }
}
