package com.alvilin.server.core.pse;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.utility.db.DatabaseType;

import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * What a process search engine needs from the server it runs in: the database, the current user's
 * search permissions and the resolution of runtime references.
 */
public interface ProcessSearchEngineContext
{
    /**
     * The engine reads this once, in its constructor. The MSSQL session settings made around each
     * search depend on it.
     */
    public DatabaseType getDatabaseType();

    /**
     * Asked for again on every search and count, never cached by the engine.
     */
    public SimpleJdbcTemplate getJdbcTemplate() throws AlraNoException;

    /**
     * True when the current user holds every one of the permissions.
     */
    public boolean checkPermissions(List<ProcessSearchPermission> permissions) throws AlraNoException;

    /**
     * The reference a runtime reference row stands for.
     */
    public Reference getReferenceForRTReferenceId(ID<POType.RTReference> rtReferenceId) throws AlraNoException;
}
