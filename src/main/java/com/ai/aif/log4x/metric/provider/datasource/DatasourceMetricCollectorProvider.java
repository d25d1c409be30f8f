/*
 * Hands out a new DataSourceMetricCollector on every get, each wrapping the one DataSourceMetric
 * given at construction, so all of them read through that same metric.
 */
package com.ai.aif.log4x.metric.provider.datasource;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.datasource.DataSource;
import com.ai.aif.log4x.metric.collector.datasource.DataSourceMetric;
import com.ai.aif.log4x.metric.collector.datasource.DataSourceMetricCollector;
import com.ai.aif.log4x.metric.provider.Provider;

import java.util.Map;

public class DatasourceMetricCollectorProvider implements Provider<IMetricCollector<Map<String, DataSource>>> {
    private final DataSourceMetric metric;

    public DatasourceMetricCollectorProvider(DataSourceMetric metric) {
        this.metric = metric;
    }

    @Override
    public IMetricCollector<Map<String, DataSource>> get() {
        return new DataSourceMetricCollector(metric);
    }
}
