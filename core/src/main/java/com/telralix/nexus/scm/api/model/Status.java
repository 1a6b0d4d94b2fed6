package com.telralix.nexus.scm.api.model;

/**
 * An interface for classes that hold the response object of an update status REST call
 */
public interface Status {

}
