/*
 * Log message whose constructor replaces the inherited Log tag with the message type ErrorLog.
 */
package com.ai.aif.log4x.message.format;

public class ErrorLog extends Log {
  
  public ErrorLog() {
    setMsgType("ErrorLog");
  }
}
