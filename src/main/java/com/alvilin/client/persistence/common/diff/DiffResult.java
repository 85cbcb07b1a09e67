package com.alvilin.client.persistence.common.diff;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The differences between two sets of objects: the keys of the objects added and removed, the
 * changes of the objects in both, and (for comparisons of snapshots) a summary line per changed
 * item.
 *
 * @param <K> the key of an object
 * @param <V> the values compared
 */
public class DiffResult<K, V> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered sets keep the first order a key was reported and ignore repeats.
     */
    private final Set<K> added = new LinkedHashSet<K>();
    private final Set<K> removed = new LinkedHashSet<K>();
    /**
     * This is a list, so one key appears once per changed property.
     */
    private final List<ChangeSlice<K, V>> changed = CollectionsFactory.newArrayList();
    private final List<ChangeSummary> changes = CollectionsFactory.newArrayList();

    public DiffResult()
    {
    }

    public void itemAdded(K key)
    {
        added.add(key);
    }

    public void itemRemoved(K key)
    {
        removed.add(key);
    }

    /**
     * The object with this key is in both sets, with different values.
     */
    public void itemChanged(K key, V oldValue, V newValue)
    {
        // A null property name marks the object compared as a whole.
        changed.add(new ChangeSlice<K, V>(key, null, oldValue, newValue));
    }

    /**
     * The named property of the object with this key changed.
     */
    public void itemChanged(K key, String propertyName, V oldValue, V newValue)
    {
        changed.add(new ChangeSlice<K, V>(key, propertyName, oldValue, newValue));
    }

    public Set<K> getAdded()
    {
        // The getters return the live collections, so changes made through them change this
        // result.
        return added;
    }

    public Set<K> getRemoved()
    {
        return removed;
    }

    public List<ChangeSlice<K, V>> getChanged()
    {
        return changed;
    }

    public void addChange(ChangeSummary change)
    {
        changes.add(change);
    }

    public List<ChangeSummary> getChanges()
    {
        return changes;
    }

    /**
     * Summary lines from addChange are ignored, so a result holding only summaries counts as
     * empty.
     */
    public boolean isEmpty()
    {
        return added.isEmpty() && removed.isEmpty() && changed.isEmpty();
    }

    public String toString()
    {
        return "DiffResult(added=" + added + ", removed=" + removed + ", changed=" + changed + ")";
    }

    /**
     * One change of an object in both sets: its key, the property that changed (null when the
     * object as a whole is compared) and the old and new values.
     */
    public static class ChangeSlice<K, V> implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final K id;
        private final String propertyName;
        private final V oldValue;
        private final V newValue;

        public ChangeSlice(K id, String propertyName, V oldValue, V newValue)
        {
            this.id = id;
            this.propertyName = propertyName;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public K getId()
        {
            return id;
        }

        public String getPropertyName()
        {
            return propertyName;
        }

        public V getOldValue()
        {
            return oldValue;
        }

        public V getNewValue()
        {
            return newValue;
        }

        public String toString()
        {
            // For example "42.name: a -> b", or "42: a -> b" when no property is named.
            return id + (propertyName == null ? "" : "." + propertyName) + ": " + oldValue + " -> " + newValue;
        }
    }

    /**
     * One line of a change list: the item changed, when and by whom it was last changed, the tag
     * of the snapshot it comes from (when comparing across branches) and the name of its sub type.
     */
    public static class ChangeSummary implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final ID id;
        private final String name;
        private final Timestamp lastModified;
        private final ID<POType.User> lastModifiedBy;
        private final String tag;
        private final String subTypeName;

        public ChangeSummary(ID id, String name, Timestamp lastModified, ID<POType.User> lastModifiedBy, String tag, String subTypeName)
        {
            this.id = id;
            this.name = name;
            this.lastModified = lastModified;
            this.lastModifiedBy = lastModifiedBy;
            this.tag = tag;
            this.subTypeName = subTypeName;
        }

        public ID getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public Timestamp getLastModified()
        {
            return lastModified;
        }

        public ID<POType.User> getLastModifiedBy()
        {
            return lastModifiedBy;
        }

        public String getTag()
        {
            return tag;
        }

        public String getSubTypeName()
        {
            return subTypeName;
        }

        public String toString()
        {
            // lastModifiedBy and subTypeName are left out of this text.
            return "ChangeSummary(" + id + ", " + name + ", " + lastModified + ", " + tag + ")";
        }
    }
}
