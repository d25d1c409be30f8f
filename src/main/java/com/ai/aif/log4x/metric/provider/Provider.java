/*
 * Single-method supplier used to build metrics and the collectors over them.
 */
package com.ai.aif.log4x.metric.provider;

/**
 * Supplies a metric, or a collector built over one.
 */
public interface Provider<T> {

    T get();
}
