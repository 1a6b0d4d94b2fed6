package com.telralix.clm.dto.model.ide;

import com.telralix.clm.dto.model.policy.PolicyAlert;

import java.util.List;

/**
 * The server's answer to an IDE scan of one file: the match of MatchedComponent and the policy
 * alerts the component raises in the application. Alerts start null.
 */
public class IdeMatchedComponent
    extends MatchedComponent
{
    private static final long serialVersionUID = 1L;

    private List<PolicyAlert> alerts;

    public List<PolicyAlert> getAlerts()
    {
        return alerts;
    }

    public void setAlerts( final List<PolicyAlert> alerts )
    {
        this.alerts = alerts;
    }
}
