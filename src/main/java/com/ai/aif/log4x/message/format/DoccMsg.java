/*
 * Log message that carries its payload either as raw bytes or as text held in the inherited
 * content field. toBytes returns only the raw bytes and toString returns only the text.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.Strings;

public class DoccMsg extends Log {
    private byte[] doccData;
    
    public DoccMsg()
    {
        super();
        this.setMsgType("Docc");
    }
    
    public DoccMsg(String doccString)
    {
        this();
        this.content = doccString;
    }
    
    public DoccMsg(byte[] rawData)
    {
        this();
        this.doccData = rawData;
    }
    
    public String getDoccString()
    {
        return super.getContent();
    }
    
    public void setDoccString(String doccString)
    {
        this.content = doccString;
    }
    
    public byte[] getDoccData()
    {
        return this.doccData;
    }
    
    public void setDoccData(byte[] rawData)
    {
        this.doccData = rawData;
    }
	@Override
	public byte[] toBytes() {
		// Null and zero-length data both give an empty array, not the "{}" that Log.toBytes falls
		// back to.
		if (doccData != null && doccData.length > 0) {
			return doccData;
		} else {
			return new byte[0];
		}
	}
	@Override
	public String toString() {
		// Blank text gives an empty string, again unlike the "{}" that Log uses.
		return Strings.isBlank(this.content) ? "" : this.content;
	}
    
}
