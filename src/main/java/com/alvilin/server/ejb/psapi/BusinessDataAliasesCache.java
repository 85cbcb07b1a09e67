package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.Registry;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.cache.ServerCoreCache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The searchable business data aliases (the aliases the process instances have stored searchable
 * values under, each with the variable type it was stored as), by alias filter. A null, empty or
 * "%" filter means all aliases; any other filter is an SQL LIKE pattern on the alias. An alias
 * stored with several types is listed once per type.
 * <p>
 * New aliases appear whenever an instance of a newly installed process saves its searchable
 * values, so an entry is loaded again once it is older than {@link #MAX_AGE_MILLIS}; the cache
 * can also be reset by name ("BusinessDataAliasesCache") through the cache managers.
 */
public class BusinessDataAliasesCache extends ServerCoreCache<String, List<BusinessDataAlias>>
{
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(BusinessDataAliasesCache.class);

    /** The key of the entry holding all aliases. */
    private static final String ALL = "%";

    /** How long a loaded entry is used before it is read again. */
    private static final long MAX_AGE_MILLIS = 60 * 1000L;

    private static final String LIST_ALIASES =
        "select distinct ALIAS, VARIABLE_TYPE from LSW_BPD_INSTANCE_VARIABLES where ALIAS is not null order by ALIAS, VARIABLE_TYPE";
    private static final String FIND_ALIASES =
        "select distinct ALIAS, VARIABLE_TYPE from LSW_BPD_INSTANCE_VARIABLES where ALIAS like ? order by ALIAS, VARIABLE_TYPE";

    /**
     * This is created lazily by the synchronized getInstance. The constructor is public, so other
     * instances can still be made.
     */
    private static BusinessDataAliasesCache instance = null;

    /**
     * This is a ConcurrentHashMap because getBusinessDataAliases reads and resets entries without
     * holding a lock.
     */
    private final Map<String, Long> loadTimes = new ConcurrentHashMap<String, Long>();

    public synchronized static BusinessDataAliasesCache getInstance()
    {
        if (instance == null)
        {
            instance = new BusinessDataAliasesCache();
        }
        return instance;
    }

    public BusinessDataAliasesCache()
    {
        super("BusinessDataAliasesCache", "Stores the searchable business data aliases by alias filter");
    }

    /**
     * The aliases matching the filter, in alias order. The returned list is not to be changed.
     */
    public List<BusinessDataAlias> getBusinessDataAliases(String aliasFilter)
    {
        // Null and "" both map to "%", so they share the same entry as an explicit "%" filter.
        String key = (aliasFilter == null || "".equals(aliasFilter)) ? ALL : aliasFilter;
        Long loaded = loadTimes.get(key);
        // Example: an entry loaded at 0 ms is reset on a call at 60,001 ms but still used at
        // 60,000 ms. A key with no load time is never reset here.
        if (loaded != null && System.currentTimeMillis() - loaded.longValue() > MAX_AGE_MILLIS)
        {
            resetCache(key);
        }
        return getCacheData(key);
    }

    public List<BusinessDataAlias> loadCacheData(String cacheName, String aliasFilter)
    {
        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        // Several aliases usually share a variable type, so each type name is resolved once per load.
        final Map<String, BusinessDataType> types = new HashMap<String, BusinessDataType>();
        // JdbcTemplate maps rows one at a time on the loading thread, so the plain HashMap shared
        // with this mapper is not accessed concurrently.
        RowMapper<BusinessDataAlias> mapper = new RowMapper<BusinessDataAlias>() {
            public BusinessDataAlias mapRow(ResultSet rs, int rowNum) throws SQLException
            {
                String typeName = rs.getString("VARIABLE_TYPE");
                BusinessDataType type = types.get(typeName);
                if (type == null)
                {
                    type = resolveType(typeName);
                    types.put(typeName, type);
                }
                return new BusinessDataAlias(rs.getString("ALIAS"), type);
            }
        };
        // The time is taken before the query, so the entry's age counts from the start of the
        // read.
        long now = System.currentTimeMillis();
        // Only the "%" key skips LIKE. Any other filter is bound as a parameter, and a filter
        // without wildcards matches that exact alias only.
        List<BusinessDataAlias> aliases = ALL.equals(aliasFilter)
            ? jdbc.getJdbcOperations().query(LIST_ALIASES, mapper)
            : jdbc.getJdbcOperations().query(FIND_ALIASES, new Object[] {aliasFilter}, mapper);
        // The load time is recorded under the filter passed here. Expiry applies only if this
        // equals the key used in getBusinessDataAliases.
        loadTimes.put(aliasFilter, Long.valueOf(now));
        // The list is copied and wrapped as unmodifiable so no caller can change the cached entry.
        return Collections.unmodifiableList(new ArrayList<BusinessDataAlias>(aliases));
    }

    public void resetCache(Object key)
    {
        if (key != null)
        {
            // A null key skips the map, because ConcurrentHashMap rejects null keys with
            // NullPointerException.
            loadTimes.remove(key);
        }
        super.resetCache(key);
    }

    protected void doResetCache()
    {
        // Load times are cleared together with the entries, so a later load starts a fresh age.
        loadTimes.clear();
        super.doResetCache();
    }

    /**
     * The business data type of a stored variable type name: a built-in type directly, a custom
     * variable class through the snapshots that use it; UNKNOWN when it cannot be resolved.
     */
    private static BusinessDataType resolveType(String typeName)
    {
        if (typeName == null)
        {
            return BusinessDataType.UNKNOWN;
        }
        if (!BusinessDataType.isCustomType(typeName))
        {
            BusinessDataType type = BusinessDataType.getSupportedType(typeName);
            return type != null ? type : BusinessDataType.UNKNOWN;
        }
        try
        {
            // Custom types cost a delegate call each, which is why loadCacheData keeps the
            // per-load types map.
            BusinessDataType type = SearchAPIFacadeDelegateFactory.getInstance().newInstance().resolveBusinessDataType(typeName);
            return type != null ? type : BusinessDataType.UNKNOWN;
        }
        catch (AlraNoException e)
        {
            // Failures become UNKNOWN, so one unresolvable type does not fail the whole alias
            // load.
            log.warn("Cannot resolve the business data type " + typeName, e);
            return BusinessDataType.UNKNOWN;
        }
        catch (AlraNoRuntimeException e)
        {
            log.warn("Cannot resolve the business data type " + typeName, e);
            return BusinessDataType.UNKNOWN;
        }
    }
}
