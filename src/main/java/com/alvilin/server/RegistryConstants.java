/*
 * Registry keys for server-side services, each pairing a lookup name with the expected value
 * class. Extending the client key set lets server code reach both sets through one interface.
 */
package com.alvilin.server;

import com.alvilin.core.Registry;
import com.alvilin.core.cache.CacheMessenger;
import com.alvilin.server.core.PKGenerator;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.userorg.UserRegistryFactory;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Registry defined keys for server access.
 *
 */
public interface RegistryConstants extends com.alvilin.client.RegistryConstants {
    /**
     * Each key's class argument matches its generic type, and the ten names here are distinct.
     * Keep both true when adding a key.
     */
    Registry.Key<DataSource> JDBC_DATASOURCE = Registry.Key.create("dataSource", DataSource.class);
    Registry.Key<SimpleJdbcTemplate> JDBC_TEMPLATE = Registry.Key.create("jdbcTemplate", SimpleJdbcTemplate.class);
    Registry.Key<PlatformTransactionManager> TRANSACTION_MANAGER = Registry.Key.create("transactionManager", PlatformTransactionManager.class);
    Registry.Key<ProgrammaticTransactionSupport> PROGRAMMATIC_TRANSACTION_SUPPORT =
        Registry.Key.create("programmaticTransactionSupport", ProgrammaticTransactionSupport.class);
    /**
     * Typed as the SecurityContext interface, so either implementation in this package can be
     * registered under it.
     */
    Registry.Key<SecurityContext> SECURITY_CONTEXT = Registry.Key.create("securityContext", SecurityContext.class);
    Registry.Key<PKGenerator> PK_GENERATOR = Registry.Key.create("pkGenerator", PKGenerator.class);
    Registry.Key<ServerCacheManager> SERVER_CACHE_MANAGER = Registry.Key.create("serverCacheManager", ServerCacheManager.class);
    Registry.Key<CacheMessenger> CACHE_MESSENGER = Registry.Key.create("cacheMessenger", CacheMessenger.class);
    Registry.Key<VersionedAccess> VERSIONED_ACCESS = Registry.Key.create("versionedAccess", VersionedAccess.class);
    Registry.Key<UserRegistryFactory> USER_REGISTRY_FACTORY = Registry.Key.create("userRegistryFactory", UserRegistryFactory.class);
}
