/*
 * Tree node for business units that Jackson serialises through its getters, since field
 * auto-detection is off. Null bizCode, id and pid, as well as empty params or children, are left
 * out of the JSON, while unitId is written even when null. Children are appended through addChild
 * onto a list created with each node.
 */
package com.ai.aif.log4x.message.format;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class BizUnit implements Serializable {
	
	private String bizCode;
	private String unitId;
	private String id;
	private String pid;
	private Map<String,String> params;
	/**
	 * Initialised here and never reassigned, so getChildren never returns null and addChild needs
	 * no null check.
	 */
	private List<BizUnit> children = new ArrayList<>();
	
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getBizCode() {
		return bizCode;
	}
	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	public Map<String, String> getParams() {
		return params;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	public List<BizUnit> getChildren() {
		return children;
	}
	/**
	 * Appends without checking for duplicates, so the same node added twice is serialised twice.
	 */
	public void addChild(BizUnit bizUnit) {
		this.children.add(bizUnit);
	}
	
}
