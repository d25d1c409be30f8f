/*
 * Supplies a new DataSourceMetric on every get; that metric keeps no state between snapshots.
 */
package com.ai.aif.log4x.metric.provider.datasource;

import com.ai.aif.log4x.metric.provider.Provider;
import com.ai.aif.log4x.metric.collector.datasource.DataSourceMetric;

public class DataSourceMetricProvider implements Provider<DataSourceMetric> {

    @Override
    public DataSourceMetric get() {
        return new DataSourceMetric();
    }
}
