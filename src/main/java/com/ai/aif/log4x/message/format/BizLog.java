package com.ai.aif.log4x.message.format;

public class BizLog extends Log {

  /**
   * Runs after the Log constructor, so BizLog replaces the Log tag set there.
   */
  public BizLog() {
    setMsgType("BizLog");
  }

}
