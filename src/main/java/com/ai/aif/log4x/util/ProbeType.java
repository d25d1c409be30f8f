/*
 * Enumerates probe-type codes and marks a Trace's comma-separated probe-type list with the
 * business or application topology code, adding each code once.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.message.format.Trace;

public enum ProbeType {
	/**
	 * 应用拓扑
	 */
	APP_TOPO("app_topo"),
	/**
	 * 业务拓扑
	 */
	BIZ_TOPO("biz_topo"),
		
	AT("AT"),
	
	AT_PS("AT_PS"),
	
	AT_TERMINAL("AT_TERMINAL")
	    ;
	
	
	
	
	ProbeType(String code){
		this.code = code;
	}
	private String code;
	public String getCode() {
		return code;
	}
	
	/**
	 * Null or empty becomes "biz_topo" alone; "app_topo" becomes "app_topo,biz_topo"; a value
	 * already containing the substring is left unchanged.
	 */
	public static void asBizTopo(Trace trace){
		String pt = trace.getProbeType();
		if(pt == null || pt.equals("")){
			trace.setProbeType(BIZ_TOPO.code);
		}else if(!pt.contains("biz_topo")){
			trace.setProbeType(trace.getProbeType()+","+BIZ_TOPO.code);
		}
	}
	
	public static void asAppTopo(Trace trace){
		String pt = trace.getProbeType();
		if(pt == null || pt.equals("")){
			trace.setProbeType(APP_TOPO.code);
		}else if(!pt.contains("app_topo")){
			trace.setProbeType(trace.getProbeType()+","+APP_TOPO.code);
		}
	}
}
