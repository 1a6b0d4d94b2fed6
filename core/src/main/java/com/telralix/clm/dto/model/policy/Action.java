package com.telralix.clm.dto.model.policy;

/**
 * What a policy asks for at a stage when it is violated, by action type id ("fail", "warn").
 */
public class Action
{
  private String actionTypeId;

  public Action() {
  }

  public Action(final String actionTypeId) {
    this.actionTypeId = actionTypeId;
  }

  public String getActionTypeId() {
    return actionTypeId;
  }

  @Override
  public String toString() {
    return actionTypeId;
  }
}
