/*
 * Sends a batch of events over some protocol, reporting failure through AdapterException.
 */
package com.ai.aif.log4x.util;

import java.util.List;

public abstract interface ProtocolAdapter
{
	public abstract int sendEvents(List<Event> events)
      throws AdapterException;
}
