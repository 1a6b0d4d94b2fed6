/*
 * Reads a package database stored as SQLite through JDBC. open first checks that the file begins
 * with the 16-byte SQLite header string, then opens a connection kept for the reader's lifetime.
 * read streams the blob of each Packages row to a queue from a background thread, ending with
 * DBEntry.END.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.sqlite3;

import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.DBEntry;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.db.RpmDBInterface;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SQLite3 implements RpmDBInterface {
    private static final byte[] SQLITE3_HEADER_MAGIC = "SQLite format 3\000".getBytes();

    /**
     * Shared instance, so callers can recognise a non-SQLite file by identity.
     */
    public static final Exception ERROR_INVALID_SQLITE3 = new Exception("invalid or unsupported SQLite3 format");

    private final Connection connection;

    private SQLite3(Connection connection) {
        this.connection = connection;
    }

    public static SQLite3 open(String path) throws Exception {
        try (FileInputStream fis = new FileInputStream(path)) {
            byte[] b = new byte[16];

            // A file shorter than 16 bytes fails here, before any connection is made.
            int read = fis.read(b);
            if (read != 16) {
                throw new Exception("binary read error: less than 16 bytes read");
            }

            if (!Arrays.equals(b, SQLITE3_HEADER_MAGIC)) {
                throw ERROR_INVALID_SQLITE3;
            }
        }

        Connection conn;
        try {
            // Needs a SQLite JDBC driver registered for the jdbc:sqlite: prefix; its SQLException
            // is wrapped with the path.
            conn = DriverManager.getConnection("jdbc:sqlite:" + path);
        } catch (SQLException e) {
            throw new Exception("failed to open sqlite3: " + path, e);
        }

        return new SQLite3(conn);
    }

    /**
     * Same queue protocol as the NDB reader: blob entries, at most one error entry, then END, even
     * when the table query fails.
     */
    @Override
    public BlockingQueue<DBEntry> read() {
        BlockingQueue<DBEntry> entries = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try {
                try (Statement stmt = connection.createStatement();
                     ResultSet rs = stmt.executeQuery("SELECT blob FROM Packages")) {
                    while (rs.next()) {
                        byte[] blob = rs.getBytes("blob");
                        entries.put(new DBEntry(blob, null));
                    }
                }
            } catch (Exception err) {
                try {
                    entries.put(new DBEntry(null, err));
                } catch (InterruptedException ignored) {
                }
            } finally {
                try {
                    entries.put(DBEntry.END);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        return entries;
    }

    @Override
    public void close() throws Exception {
        // Closing twice does nothing more, because an already closed connection is skipped.
        if (connection != null && !connection.isClosed()) {
            connection.close();
        }
    }
}
