/*
 * Reads the pool list from the AppframeDataSourceManager singleton on each snapshot call and
 * returns a new map keyed by pool name.
 */
package com.ai.aif.log4x.metric.collector.datasource;

import com.ai.aif.log4x.AppframeDataSourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The pools AppFrame lists, keyed by name; empty without AppFrame.
 */
public class DataSourceMetric {

    public Map<String, DataSource> getSnapshot() {
        Map<String, DataSource> dataSources = new HashMap<String, DataSource>();
        // A later pool with the same name replaces an earlier one in the map.
        for (DataSource dataSource : AppframeDataSourceManager.getInstance().getDataSources()) {
            dataSources.put(dataSource.getDsName(), dataSource);
        }
        return dataSources;
    }
}
