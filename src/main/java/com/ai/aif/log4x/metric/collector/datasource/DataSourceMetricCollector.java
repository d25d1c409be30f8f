/*
 * Collector over one DataSourceMetric; each collect call returns a newly built name-to-pool map
 * rather than a stored one.
 */
package com.ai.aif.log4x.metric.collector.datasource;

import com.ai.aif.log4x.metric.collector.IMetricCollector;

import java.util.Map;

public class DataSourceMetricCollector implements IMetricCollector<Map<String, DataSource>> {
    private final DataSourceMetric dataSourceMetric;

    public DataSourceMetricCollector(DataSourceMetric dataSourceMetric) {
        this.dataSourceMetric = dataSourceMetric;
    }

    @Override
    public Map<String, DataSource> collect() {
        return dataSourceMetric.getSnapshot();
    }
}
