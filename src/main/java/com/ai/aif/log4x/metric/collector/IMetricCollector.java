/*
 * Returns one metric reading of type T per collect call.
 */
package com.ai.aif.log4x.metric.collector;

public interface IMetricCollector<T> {


    T collect();
}
