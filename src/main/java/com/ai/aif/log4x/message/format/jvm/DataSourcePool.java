/*
 * Collects connection-pool counts for each configured data source into a DataSourcePoolDTO whose
 * poolMap is keyed by data source name. getDataSourcePool first requires AppframeDataSourceManager
 * to report at least one data source and the configured gathering type to be "appframe". It then
 * probes whether DataSourceFactory can be loaded. If it can, each pool is read from the factory
 * through getSingleDataSourceInfo, which reflects into the BasicDataSource's connection pool. If
 * not, the counts are copied from the manager's own data source list. The private constructor
 * means callers use the static method rather than creating instances.
 */
package com.ai.aif.log4x.message.format.jvm;

import com.ai.aif.log4x.AppframeDataSourceManager;
import com.ai.aif.log4x.Log4xManager;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.LoaderUtil;
import com.ai.aif.log4x.util.Strings;
import com.ai.appframe2.complex.datasource.DataSourceFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class DataSourcePool
{
    protected String dsName;
    protected int numPhysical;
    protected int numActive;
    protected int numIdle;
    protected Map<String, DataSourcePool> poolMap = new HashMap();

    private DataSourcePool(){}

    public static DataSourcePoolDTO getDataSourcePool(){
        DataSourcePoolDTO dataSourcePool = new DataSourcePoolDTO();
        // A null or empty data source list returns an empty DTO: no map entries and all counts
        // zero.
        if(AppframeDataSourceManager.getInstance().getDataSources() == null || AppframeDataSourceManager.getInstance().getDataSources().size() <= 0){
            return dataSourcePool;
        }
        // The match ignores case, so "AppFrame" is accepted as well; any other type falls through
        // to the warning and an empty result.
        if(Log4xManager.config().getDataSourceGatheringType().equalsIgnoreCase("appframe")){
            String log4xAgentVersion = "3.x";
            // A successful load selects the factory path; any Throwable from the load, including
            // linkage errors, switches to the manager-list path.
            try{
                LoaderUtil.loadClass("com.ai.appframe2.complex.datasource.DataSourceFactory");
            }catch(Throwable e){
                log4xAgentVersion = "4.x";
            }
            if(Strings.equals(log4xAgentVersion, "3.x")){
                try{
                    // Each key of the URL map is treated as a data source name, and the data
                    // source is fetched again by that name. The first Exception stops the loop,
                    // but entries already added stay in the result.
                    Map dsUrlMap = DataSourceFactory.getDataSource().getURLMap();
                    for(Object o : dsUrlMap.keySet()){
                        String dsName = (String)o;
                        BasicDataSource dataSource = (BasicDataSource)DataSourceFactory.getDataSource().getDataSource(dsName);
                        DataSourcePoolDTO dsp = getSingleDataSourceInfo(dsName, dataSource);
                        // A null result means the data source or its pool was null, so that name
                        // is left out of the map.
                        if(dsp != null){
                            dataSourcePool.poolMap.put(dsName, dsp);
                        }
                    }
                }catch(Exception e){
                    Logger.error("gathering data source pools failed: {}", e);
                }
            }else{
                List<com.ai.aif.log4x.metric.collector.datasource.DataSource> dataSourceList = AppframeDataSourceManager.getInstance().getDataSources();
                if(dataSourceList != null && dataSourceList.size() > 0){
                    for(com.ai.aif.log4x.metric.collector.datasource.DataSource ds : dataSourceList){
                        DataSourcePoolDTO dsp = new DataSourcePoolDTO();
                        dsp.setDsName(ds.getDsName());
                        dsp.setNumActive(ds.getNumActive());
                        dsp.setNumIdle(ds.getNumIdle());
                        // Physical count is derived as active plus idle, for example 3 active and
                        // 2 idle give 5, serialized as maxActive.
                        dsp.setNumPhysical(ds.getNumActive() + ds.getNumIdle());
                        dataSourcePool.poolMap.put(ds.getDsName(), dsp);
                    }
                }
            }
        }
        else{
            // The DTO returned below is still empty in this case.
            Logger.warn("Cannot recognize datasource type or find datasource class.");
        }
        return dataSourcePool;
    }

    /**
     * Reads BasicDataSource's private "connectionPool" field by reflection and builds a DTO from
     * the pool's active and idle counts. The finally block turns accessibility back off even when
     * the read or cast throws. It returns null when the data source is null or its pool has not
     * been created.
     */
    private static DataSourcePoolDTO getSingleDataSourceInfo(String dsName, BasicDataSource dataSource)
            throws NoSuchFieldException, IllegalAccessException{
        if (dataSource != null) {
            Field connectionPoolField = null;
            try{
                connectionPoolField = BasicDataSource.class.getDeclaredField("connectionPool");
                connectionPoolField.setAccessible(true);
                GenericObjectPool connectionPool = (GenericObjectPool)connectionPoolField.get(dataSource);
                if (connectionPool != null) {
                    DataSourcePoolDTO dsp = new DataSourcePoolDTO();
                    dsp.setDsName(dsName);
                    dsp.setNumActive(connectionPool.getNumActive());
                    dsp.setNumIdle(connectionPool.getNumIdle());
                    dsp.setNumPhysical(dsp.getNumActive() + dsp.getNumIdle());
                    return dsp;
                }
            }finally{
                if (connectionPoolField != null) {
                    connectionPoolField.setAccessible(false);
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public Map<String, DataSourcePool> getPoolMap()
    {
        return this.poolMap;
    }

    @JsonProperty("name")
    public String getDsName()
    {
        return this.dsName;
    }

    public void setDsName(String dsName)
    {
        this.dsName = dsName;
    }

    @JsonProperty("maxActive")
    public int getNumPhysical()
    {
        return this.numPhysical;
    }

    public void setNumPhysical(int numPhysical)
    {
        this.numPhysical = numPhysical;
    }

    @JsonProperty("active")
    public int getNumActive()
    {
        return this.numActive;
    }

    public void setNumActive(int numActive)
    {
        this.numActive = numActive;
    }

    @JsonProperty("idle")
    public int getNumIdle()
    {
        return this.numIdle;
    }

    public void setNumIdle(int numIdle)
    {
        this.numIdle = numIdle;
    }
}
