/*
 * Immutable pair of CPU loads, written to JSON as process and system through the getters, since
 * field detection is off.
 */
package com.ai.aif.log4x.metric.collector.cpu;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Loads are fractions in [0, 1]; a negative value means the platform had no figure yet.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class CpuLoadMetricSnapshot {
    /**
     * The constructor takes the process load first, then the system load, in the order
     * CpuLoadMetric passes them.
     */
    private final double process;
    private final double system;

    CpuLoadMetricSnapshot(double process, double system) {
        this.process = process;
        this.system = system;
    }

    public double getProcess() {
        return process;
    }

    public double getSystem() {
        return system;
    }
}
