/*
 * Plain holder for one data source's pool counts, also used as the container that
 * DataSourcePool.getDataSourcePool returns, whose poolMap maps each name to a child DTO. Jackson
 * writes only the getters, as name, maxActive, active and idle, and excludes the map. A container
 * DTO therefore serializes its own unset fields rather than its children.
 */
package com.ai.aif.log4x.message.format.jvm;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class DataSourcePoolDTO
{
    protected String dsName;
    protected int numPhysical;
    protected int numActive;
    protected int numIdle;
    /**
     * getPoolMap returns this same map, so callers fill it in place.
     */
    protected Map<String, DataSourcePoolDTO> poolMap = new HashMap();

    @JsonProperty("name")
    public String getDsName()
    {
        return this.dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    @JsonProperty("maxActive")
    public int getNumPhysical()
    {
        return this.numPhysical;
    }

    public void setNumPhysical(int numPhysical) {
        this.numPhysical = numPhysical;
    }

    @JsonProperty("active")
    public int getNumActive()
    {
        return this.numActive;
    }

    public void setNumActive(int numActive) {
        this.numActive = numActive;
    }

    @JsonProperty("idle")
    public int getNumIdle()
    {
        return this.numIdle;
    }

    public void setNumIdle(int numIdle) {
        this.numIdle = numIdle;
    }

    @JsonIgnore
    public Map<String, DataSourcePoolDTO> getPoolMap()
    {
        return this.poolMap;
    }
}
