/*
 * Implements the legacy-id persister with a save that returns 0 for any id and a load that returns
 * null for any number.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;

public class LegacyIDDAO implements LegacyIDHelper.Persister
{
    public long save(ID id)
    {
        return 0;
    }

    public ID load(long legacyId)
    {
        return null;
    }
}
