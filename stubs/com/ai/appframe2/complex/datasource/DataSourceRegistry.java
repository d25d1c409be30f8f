// Stand-in for AppFrame's data-source registry (com.ai.appframe2.complex.datasource): the object
// DataSourceFactory.getDataSource() returns, holding the named pools.
package com.ai.appframe2.complex.datasource;

import org.apache.commons.dbcp.BasicDataSource;

import javax.sql.DataSource;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataSourceRegistry {

    private final Map<String, BasicDataSource> pools = new LinkedHashMap<String, BasicDataSource>();

    synchronized void put(String name, BasicDataSource dataSource) {
        pools.put(name, dataSource);
    }

    /**
     * A copy: pool name -> JDBC URL, in registration order.
     */
    public synchronized Map<String, String> getURLMap() {
        Map<String, String> urls = new LinkedHashMap<String, String>();
        for (Map.Entry<String, BasicDataSource> pool : pools.entrySet()) {
            urls.put(pool.getKey(), pool.getValue().getUrl());
        }
        return urls;
    }

    public synchronized DataSource getDataSource(String name) {
        return pools.get(name);
    }
}
