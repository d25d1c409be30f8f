/*
 * Small runnable check that builds an audit trace through the log4x client, fills its codes, then
 * starts and finishes it.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;

class TTT {

	public static void main(String[] args) {
		AuditTrace at = Log4xManager.client().getTrace(AuditTrace.class);
		at.setServiceName("op1");
		at.setBizCode("9382");
		at.setOpCode("");
		at.setRegion("");
		Log4xManager.client().startTrace(at);
		Log4xManager.client().finishTrace(true);
	}

}
