package com.telralix.insight.db;

import javax.sql.DataSource;

/**
 * {@link javax.sql.DataSource} Factory for start up of embedded databases
 */
public interface EmbeddedDataSourceFactory {

  /**
   * Returns data source based on the requested database
   * @param databaseName the name of the database
   * @return DataSource for the requested database
   */
  DataSource getDataSource(String databaseName);
}
