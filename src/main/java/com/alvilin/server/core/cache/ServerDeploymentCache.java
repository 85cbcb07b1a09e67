package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.RepositoryConfig;
import com.alvilin.data.ProcessAppDeployment;
import com.alvilin.server.PsRegistryConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This cache caches deployment data by server ID
 */
public class ServerDeploymentCache extends RepositoryDataCache<ID<POType.Server>, List<ProcessAppDeployment>> {

    /**
     * Class Logger
     */
    private static final Logger logger = Logger.getLogger(ServerDeploymentCache.class);

    /**
     * Constants related to identifying this cache instance
     */
    private static final String CACHE_NAME = "DeploymentsByServer";
    private static final String CACHE_DESCRIPTION = "Caches deployment objects by serverID";

    /**
     * Database repository configuration
     */
    private final RepositoryConfig repositoryConfig
            = TWConfiguration.getInstance().getServer().getRepository();

    /**
     * Fetched from the registry once, when the singleton is constructed, so a template registered
     * later under the same key is never picked up by this cache.
     */
    private final SimpleJdbcTemplate jdbc =
            Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);

    /**
     * Singleton instance handle
     */
    private static ServerDeploymentCache instance;

    /**
     * Singleton creator -- only one cache instance
     *
     * @return a singleton instance of this cache
     */
    public static synchronized ServerDeploymentCache getInstance() {
        // The method is synchronized, so concurrent first calls cannot build two caches with the
        // same name.
        if (instance == null) {
            instance = new ServerDeploymentCache();
        }
        return instance;
    }

    /**
     * Private constructor -- requires superclass set-up with name and
     * description
     */
    private ServerDeploymentCache() {
        super(CACHE_NAME, CACHE_DESCRIPTION);
    }

    /**
     * This method instructs this cache to load the data for a given cache key.
     *
     * @param cacheName the name to identify the cache instance
     * @param key the ID&lt;Server&gt; of the server for which to load the data
     * @return the deployments loaded for the server
     */
    @Override
    public List<ProcessAppDeployment> loadCacheData(String cacheName, ID<POType.Server> key) {
        // The query text comes from repository configuration and must take exactly one bind
        // parameter, the server UUID.
        String query = repositoryConfig.getSelectDeploymentsInfoByServer();
        // The extractor receives the whole result set and builds the list from all rows, so a
        // server with no deployments yields whatever fromResultSet returns for an empty set.
        return (List<ProcessAppDeployment>)jdbc.getJdbcOperations().query(query,
                new Object[] { ID.getUUID(key) },
                new ResultSetExtractor() {
                    public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                        return ProcessAppDeployment.fromResultSet(resultSet);
                    }
                });
    }

    /**
     * This method computes and returns the total size of the cache
     *
     * @return the total size of the cache
     *
     */
    protected int getCacheSize() {

        // Counts deployments, not servers: two servers with 3 and 4 deployments give a size of 7.
        int size = 0;
        for(List<ProcessAppDeployment> list : cache.values()) {
            size += list.size();
        }
        return size;
    }
}
