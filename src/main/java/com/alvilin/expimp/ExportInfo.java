/*
 * Collects the objects chosen for one export, grouped by POType, along with a client id, a
 * description and a content type. Each id is filed under the type its own getType reports. Every
 * lookup goes through getType(POType), which creates and stores an empty set for an unseen type,
 * so even isAdded or remove can leave an empty entry behind. Such entries then appear in the type
 * views and in toString, but add nothing to the total count.
 */
package com.alvilin.expimp;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ExportInfo implements Cloneable, Serializable
{
    /**
     * The client GUID for this export.
     */
    private String clientId;
    /**
     * Map POType to Set of ID
     */
    private Map<POType, Set<ID>> types = CollectionsFactory.newHashMap();

    private String description;

    private ContentType contentType;


    public ExportInfo()
    {
    }


    public ExportInfo(String clientId)
    {
        this();
        this.clientId = clientId;
    }


    public String getClientId()
    {
        return clientId;
    }


    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }


    public String getDescription()
    {
        return description;
    }


    public void setDescription(String description)
    {
        this.description = description;
    }


    public ContentType getContentType()
    {
        return contentType;
    }


    public void setContentType(ContentType contentType)
    {
        this.contentType = contentType;
    }


    public Set<POType> getPOTypes()
    {
        return Collections.unmodifiableSet(types.keySet());
    }


    /**
     * The set is created on first use and kept in the map, so the returned set is live and adding
     * to it changes this export directly.
     */
    public Set<ID> getType(POType type)
    {
        Set<ID> set = types.get(type);
        if (set == null)
        {
            set = CollectionsFactory.newTreeSet();
            types.put(type, set);
        }
        return set;
    }


    /**
     * Unlike getPOTypes, this returns the map's own key view rather than a read-only wrapper.
     */
    public Set<POType> getTypes()
    {
        return types.keySet();
    }


    public void add(ID id)
    {
        Set<ID> set = getType(id.getType());
        set.add(id);
    }


    public void remove(ID id)
    {
        Set<ID> set = getType(id.getType());
        set.remove(id);
    }


    /**
     * Even a check that returns false creates an empty set for the id's type.
     */
    public boolean isAdded(ID id)
    {
        Set set = getType(id.getType());
        return set.contains(id);
    }

    
    /**
     * Types holding only an empty set add zero, so two ids under one type and none under another
     * give 2.
     */
    public int getTotalObjectCount()
    {
        int count = 0;
        for (Set<ID> set : types.values())
        {
        	count += set.size();
        }
        return count;
    }


    @Override
    public String toString()
    {
        // A type A with ids 1 and 2 plus an empty type B yields "A(1, 2), B()", in the map's
        // iteration order.
        StringBuilder buf = new StringBuilder();
        boolean isFirstType = true;
        for (Map.Entry<POType, Set<ID>> entry : types.entrySet())
        {
            POType type = entry.getKey();
            Set<ID> set = entry.getValue();
            if (isFirstType)
            {
                isFirstType = false;
            }
            else
            {
                buf.append(", ");
            }
            buf.append(type);
            buf.append('(');
            Iterator setIterator = set.iterator();
            boolean isFirstInSet = true;
            while (setIterator.hasNext())
            {
                if (isFirstInSet)
                {
                    isFirstInSet = false;
                }
                else
                {
                    buf.append(", ");
                }
                buf.append(setIterator.next());
            }
            buf.append(")");
        }
        return buf.toString();
    }


    @Override
    public Object clone()
    {
        // The copy gets the client id and a cloned set per type, so ids later added or removed in
        // one object stay out of the other. Description and content type are not carried over, and
        // each stored set must be a TreeSet or the cast throws ClassCastException.
        ExportInfo result = new ExportInfo(clientId);
        for (Map.Entry<POType, Set<ID>> entry : types.entrySet())
        {
            POType type = entry.getKey();
            Set<ID> set = (TreeSet)((TreeSet) entry.getValue()).clone();
            result.types.put(type, set);
        }
        return result;
    }
}
