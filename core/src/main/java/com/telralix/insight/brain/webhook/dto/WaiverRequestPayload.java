/*
 * Extends the webhook payload with a comment and three policy-violation and waiver strings.
 */
package com.telralix.insight.brain.webhook.dto;

public class WaiverRequestPayload extends WebhookPayload {

	public String comment;
	public String policyViolationId;
	public String policyViolationLink;
	public String addWaiverLink;

}
