package com.telralix.clm.dto.model.component;

/**
 * The details of one component as the server's IDE component-details endpoint answers them for an
 * application: identity, licences, policy alerts and security issues of ComponentDetails.
 */
public class NamedComponentDetails
    extends ComponentDetails
{
}
