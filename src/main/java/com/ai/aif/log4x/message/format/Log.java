/*
 * Plain-text message whose content doubles as its JSON form. Jackson auto-detection of fields and
 * getters is turned off for it.
 */
package com.ai.aif.log4x.message.format;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.ai.aif.log4x.util.Charsets;
import com.ai.aif.log4x.util.Strings;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Log extends Message {
  
  private static final long serialVersionUID = 1L;
  protected String content;
  
  public Log() {
    setMsgType("Log");
  }
  
  /**
   * Unlike the no-arg constructor, this one does not set the message type to Log.
   */
  public Log(String content) {
    this.content = content;
  }
  
  public String getContent() {
    return this.content;
  }
  
  public void setContent(String content) {
    this.content = content;
  }
  
  public String toJsonString() {
    return Strings.isBlank(content) ? "{}" : content;
  }
  
  public byte[] toBytes() {
    // Blank content becomes {} in both forms. "{}" is encoded with the platform charset and
    // content with UTF-8, which agree for these ASCII bytes.
    return Strings.isBlank(content) ? "{}".getBytes() : content.getBytes(Charsets.UTF_8);
  }
}
