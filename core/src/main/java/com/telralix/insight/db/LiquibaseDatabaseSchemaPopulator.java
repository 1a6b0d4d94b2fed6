/*
 * Runs a Liquibase changelog against the database behind a JDBC connection and wraps any failure
 * in a DatabaseException. The constructor fixes the changelog path and hands the data source,
 * engine and schema to the parent populator. doPopulate then applies every pending change set
 * through that connection.
 */
package com.telralix.insight.db;

import java.sql.Connection;

import javax.sql.DataSource;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/**
 * Populates a database with Liquibase
 */
public class LiquibaseDatabaseSchemaPopulator extends AbstractDatabaseSchemaPopulator {

  /**
   * Path to Liquibase changelog.
   */
  private final String changelogPath;

  /**
   * Package-private. The schema name is passed to the parent in both of its last two argument
   * positions.
   */
  LiquibaseDatabaseSchemaPopulator(
          final DataSource dataSource, final DatabaseEngine databaseEngine, final String schemaName, String changelogPath) {
    super(dataSource, databaseEngine, schemaName, schemaName);
    this.changelogPath = changelogPath;
  }

  @Override
  void doPopulate(final Connection connection) {
    try {
      // Liquibase picks the dialect matching the live connection, so this class never names a
      // specific database engine.
      final Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
      // The changelog path is looked up on the classpath, and try-with-resources closes the
      // Liquibase instance even when the update fails.
      try (final Liquibase liquibase = new Liquibase(changelogPath, new ClassLoaderResourceAccessor(), database)) {
        liquibase.update(new Contexts());
      }
    } catch (Exception e) {
      throw new DatabaseException(e);
    }
  }
}
