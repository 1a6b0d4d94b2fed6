package com.telralix.insight.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.SortedMap;

/**
 * Abstract class that concretes will provide implementations for setup up the databases of different engines.
 */
public abstract class DatabaseEngine {

  /**
   * Identifies the database engine.
   *
   * @return The id
   */
  public abstract String getId();

  /**
   * Build SQL code that sets the given schema
   * @param schemaName the schema to be set
   * @return the sql statement to be executed to set the schema
   */
  public abstract String buildSetSchemaSql(String schemaName);

  /**
   * Returns database engine settings. The settings are database engine specific.
   *
   * @param connection database connection
   * @return database engine settings
   */
  public abstract SortedMap<String, String> getDatabaseSettings(Connection connection) throws SQLException;
}
