/*
 * Serializable server connection settings. The credentials type P is chosen by the user, and the
 * Boolean pkiAuthentication can be null.
 */
package com.telralix.insight.ci.config;

import java.io.Serializable;

public final class ServerConfig<P>
    implements Serializable
{
    private static final long serialVersionUID = -1534647650555201345L;

    public String location;

    public String username;

    public P credentials;

    public String instanceId;

    public Boolean pkiAuthentication;
}
