/*
 * Collector that returns null from collect for any T and names itself in toString.
 */
package com.ai.aif.log4x.metric.collector;

public class UnsupportedMetricCollector<T> implements IMetricCollector<T> {

    @Override
    public T collect() {
        return null;
    }

    @Override
    public String toString() {
        return "UnsupportedMetricCollector";
    }
}
