package com.alvilin.client.persistence.common;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for saving lists of POs in one server call.
 */
public final class PersistentObjects
{
    private PersistentObjects()
    {
    }

    /**
     * Prepares each PO for the save.
     */
    public static void prepareSave(List<? extends AbstractPO> pos)
    {
        for (AbstractPO po : pos)
            po.prepareSave();
    }

    /**
     * Applies the server's updates to the POs saved; the updates come back in the order of the POs.
     */
    public static void syncWithServer(List<? extends AbstractPO> pos, List updates)
    {
        // Null updates leave every PO as prepareSave left it.
        if (updates == null)
            return;
        Iterator updateIt = updates.iterator();
        for (AbstractPO po : pos)
        {
            // Fewer updates than POs leaves the remaining POs unsynced, and extra updates are
            // ignored.
            if (!updateIt.hasNext())
                break;
            // Each update must be a Map, or the cast throws ClassCastException.
            po.syncWithServer((Map) updateIt.next());
        }
    }
}
