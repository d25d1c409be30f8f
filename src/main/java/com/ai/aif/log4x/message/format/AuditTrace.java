/*
 * Trace message whose constructor tags it with the message type Audit.
 */
package com.ai.aif.log4x.message.format;

public class AuditTrace extends Trace {

  public AuditTrace() {
    setMsgType("Audit");
  }
}
