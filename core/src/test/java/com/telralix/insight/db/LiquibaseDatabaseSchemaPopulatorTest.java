/*
 * Applies a changelog through LiquibaseDatabaseSchemaPopulator to named in-memory H2 databases,
 * using an inline DatabaseEngine. It checks that the changelog's table lands in the named schema
 * and nowhere else, and that a missing schema or a missing changelog surfaces as a
 * DatabaseException.
 */
package com.telralix.insight.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.SortedMap;
import java.util.TreeMap;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LiquibaseDatabaseSchemaPopulatorTest
{
  private static final String CHANGELOG = "com/telralix/insight/db/changelog.sql";

  /**
   * H2 as the engine the server would hand in.
   */
  private static final DatabaseEngine H2 = new DatabaseEngine()
  {
    @Override
    public String getId() {
      return "h2";
    }

    @Override
    public String buildSetSchemaSql(final String schemaName) {
      return "SET SCHEMA " + schemaName;
    }

    @Override
    public SortedMap<String, String> getDatabaseSettings(final Connection connection) {
      return new TreeMap<>();
    }
  };

  @BeforeAll
  static void noAnalytics() {
    // Turns off Liquibase's analytics reporting before any test in the class runs.
    System.setProperty("liquibase.analytics.enabled", "false");
  }

  @Test
  void changelogIsAppliedInTheNamedSchema() throws Exception {
    final JdbcDataSource dataSource = dataSource("populate");
    try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
      // The schema is created first; the MISSING case below shows that the populator does not
      // create it.
      statement.execute("CREATE SCHEMA APP");
      new LiquibaseDatabaseSchemaPopulator(dataSource, H2, "APP", CHANGELOG).populate();

      // Unquoted names are stored in upper case by H2, so the lookup uses upper-case schema and
      // table names.
      assertEquals(1, countTables(connection, "APP", "PERSISTED_USER_SESSION"));
      assertEquals(0, countTables(connection, "PUBLIC", "PERSISTED_USER_SESSION"));
    }
  }

  @Test
  void failuresBecomeDatabaseExceptions() throws Exception {
    final JdbcDataSource dataSource = dataSource("failures");
    try (Connection keepOpen = dataSource.getConnection()) {
      // One populator names a schema that does not exist, the other a changelog resource that does
      // not exist; both must raise DatabaseException.
      assertThrows(DatabaseException.class,
          () -> new LiquibaseDatabaseSchemaPopulator(dataSource, H2, "MISSING", CHANGELOG).populate());
      assertThrows(DatabaseException.class,
          () -> new LiquibaseDatabaseSchemaPopulator(dataSource, H2, "PUBLIC", "no/such/changelog.sql").populate());
    }
  }

  private static JdbcDataSource dataSource(final String name) {
    final JdbcDataSource dataSource = new JdbcDataSource();
    // A distinct name per test keeps the databases apart, and DB_CLOSE_DELAY=-1 keeps each
    // database alive after its connections close.
    dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    return dataSource;
  }

  private static int countTables(final Connection connection, final String schema, final String table)
      throws SQLException
  {
    try (PreparedStatement query = connection.prepareStatement(
        "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
      query.setString(1, schema);
      query.setString(2, table);
      try (ResultSet result = query.executeQuery()) {
        // COUNT(*) always returns exactly one row, so the result of next() is not checked.
        result.next();
        return result.getInt(1);
      }
    }
  }
}
