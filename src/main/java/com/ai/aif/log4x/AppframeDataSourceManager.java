/*
 * Snapshots the active and idle connection counts of every pool in AppFrame's URL map, through one
 * eager instance. getDataSources asks DataSourceFactory afresh on each call, so each call builds a
 * new list at that moment.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.metric.collector.datasource.DataSource;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import org.apache.commons.dbcp.BasicDataSource;
import org.pmw.tinylog.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the connection counts of the pools that AppFrame's DataSourceFactory lists.
 */
public class AppframeDataSourceManager {

    private static final AppframeDataSourceManager INSTANCE = new AppframeDataSourceManager();

    private AppframeDataSourceManager() {
    }

    public static AppframeDataSourceManager getInstance() {
        return INSTANCE;
    }

    /**
     * One entry per listed pool, read now; empty when AppFrame is absent.
     */
    public List<DataSource> getDataSources() {
        List<DataSource> dataSources = new ArrayList<DataSource>();
        try {
            // Only the keys of the URL map are used, as pool names.
            Map<?, ?> urlMap = DataSourceFactory.getDataSource().getURLMap();
            for (Object name : urlMap.keySet()) {
                // The cast expects every listed pool to be a DBCP BasicDataSource; any other type
                // raises ClassCastException, which the Exception catch logs, returning the pools
                // already added.
                BasicDataSource pool = (BasicDataSource) DataSourceFactory.getDataSource().getDataSource((String) name);
                dataSources.add(new DataSource((String) name, pool.getNumActive(), pool.getNumIdle()));
            }
        } catch (NoClassDefFoundError e) {
            // AppFrame is not on the class path.
        } catch (Exception e) {
            Logger.warn("Cannot read AppFrame data sources: {}", e.getMessage());
        }
        return dataSources;
    }
}
