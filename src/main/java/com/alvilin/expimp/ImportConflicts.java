package com.alvilin.expimp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An ImportConflicts object identifies the conflicts that will occur.
 */
public class ImportConflicts implements Serializable
{
    /**
     * This map links guid string values (the GUIDs of the elements being checked for conflict)
     * to the name of the element with which they conflict.
     * It is up to the client to determine whether the conflict is between two external ids
     * or between two names.
     */
    private Map guidToConflictElementName = new HashMap();

    /**
     * Register a potential conflict between two objects. The conflict could be between names or
     * it could be between external ids.
     *
     * @param guid the guid of the element being checked for conflict
     * @param conflictsWithElementName the name of the element it conflicts with
     */
    public void registerConflict(String guid, String conflictsWithElementName)
    {
        guidToConflictElementName.put(guid, conflictsWithElementName);
    }

    public boolean hasConflict(String guid)
    {
        // Tests key presence, so this stays true even when the stored name is null.
        return guidToConflictElementName.containsKey(guid);
    }

    public String getConflictsWithElementName(String guid)
    {
        return (String) guidToConflictElementName.get(guid);
    }
}
