/*
 * Immutable reading of one connection pool, written to JSON as dsName, numActive and numIdle
 * through the getters, since field detection is off.
 */
package com.ai.aif.log4x.metric.collector.datasource;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Connection counts of one named pool at the moment it was read.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class DataSource {
    /**
     * Also the key DataSourceMetric stores the pool under, so two pools sharing a name keep only
     * one entry.
     */
    private final String dsName;
    private final int numActive;
    private final int numIdle;

    public DataSource(String dsName, int numActive, int numIdle) {
        this.dsName = dsName;
        this.numActive = numActive;
        this.numIdle = numIdle;
    }

    public String getDsName() {
        return dsName;
    }

    public int getNumActive() {
        return numActive;
    }

    public int getNumIdle() {
        return numIdle;
    }
}
