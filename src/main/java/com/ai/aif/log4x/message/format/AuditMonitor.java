/*
 * Carries one failed resend as a message of type AuditMonitor, set in the constructor so that
 * dispatch by type finds it. The identifying fields are left out of the JSON when null or empty,
 * while message is always written.
 */
package com.ai.aif.log4x.message.format;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Sent after a line that failed again on resend: what the line knew, and why it failed.
 */
public class AuditMonitor extends Message {

	private static final long serialVersionUID = 1L;

	private String failedSendTime;
	private String logId;
	private String traceId;
	private String subAccountId;
	private String message;

	public AuditMonitor() {
		setMsgType("AuditMonitor");
	}

	/**
	 * The send time stored in the failed line.
	 */
	public void setSendTime(String sendTime) {
		// Stored in failedSendTime, so it is written through getFailedSendTime.
		this.failedSendTime = sendTime;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getFailedSendTime() {
		return failedSendTime;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getSubAccountId() {
		return subAccountId;
	}

	public void setSubAccountId(String subAccountId) {
		this.subAccountId = subAccountId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
