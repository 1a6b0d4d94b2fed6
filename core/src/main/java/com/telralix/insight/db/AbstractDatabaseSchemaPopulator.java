package com.telralix.insight.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Populates one schema of a database: takes a connection from the data source, sets the schema through the engine's
 * SQL and hands the connection to {@link #doPopulate(Connection)}.
 */
public abstract class AbstractDatabaseSchemaPopulator
{
  private final DataSource dataSource;

  private final DatabaseEngine databaseEngine;

  private final String schemaName;

  /**
   * The name the populated database goes by in error messages.
   */
  private final String name;

  AbstractDatabaseSchemaPopulator(final DataSource dataSource,
                                  final DatabaseEngine databaseEngine,
                                  final String schemaName,
                                  final String name)
  {
    this.dataSource = dataSource;
    this.databaseEngine = databaseEngine;
    this.schemaName = schemaName;
    this.name = name;
  }

  /**
   * @throws DatabaseException when the schema cannot be set or populated
   */
  public void populate() {
    try (Connection connection = dataSource.getConnection()) {
      try (Statement statement = connection.createStatement()) {
        statement.execute(databaseEngine.buildSetSchemaSql(schemaName));
      }
      doPopulate(connection);
    }
    catch (SQLException e) {
      throw new DatabaseException("Failed to populate " + name + " on " + databaseEngine.getId(), e);
    }
  }

  abstract void doPopulate(Connection connection);
}
