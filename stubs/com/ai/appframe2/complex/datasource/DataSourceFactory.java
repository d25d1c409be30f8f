// Stand-in for AppFrame's data-source registry (com.ai.appframe2.complex.datasource): the host
// application registers its named commons-dbcp pools here, and log4x reads them back.
package com.ai.appframe2.complex.datasource;

import org.apache.commons.dbcp.BasicDataSource;

public final class DataSourceFactory {

    private static final DataSourceRegistry REGISTRY = new DataSourceRegistry();

    private DataSourceFactory() {
    }

    public static DataSourceRegistry getDataSource() {
        return REGISTRY;
    }

    /**
     * The host's part: registers (or replaces) the pool of that name.
     */
    public static void registerDataSource(String name, BasicDataSource dataSource) {
        REGISTRY.put(name, dataSource);
    }
}
