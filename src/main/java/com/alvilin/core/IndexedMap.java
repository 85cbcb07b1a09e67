package com.alvilin.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * Holds the entries in two data structures, an ArrayList and a HashMap.
 * The getter methods which use the HashMap retrieve an element by key in O(1),
 * the getter methods which use the ArrayList keep the insertion order.
 */
public class IndexedMap implements Serializable
{
    /**
     * Inner class used to encapsulate the key/value pair.
     * 
     */

    public class Entry implements Map.Entry, Serializable
    {
        private Object _key = null;
        private Object _value = null;

        public Entry(Object key, Object value)
        {
            _key = key;
            _value = value;
        }

        public Object getKey()
        {
            return _key;
        }

        public Object getValue()
        {
            return _value;
        }

        public Object setValue(Object newValue)
        {
            Object oldValue = _value;
            _value = newValue;
            return oldValue;
        }
        
        /**
         * Hashcode method.
         */
        public int hashCode()
        {
            // This throws on a null key even though equals handles null keys.
            return _key.hashCode();
        }
        
        /**
         * equals method
         * @param o Object to compare.
         * @return boolean if equal or not.
         */
        public boolean equals(Object o)
        {
            if (!(o instanceof Entry))
                return false;
            Entry e = (Entry) o;
            // Equality uses both key and value. remove(Object) and putAll depend on this to find
            // the list slot that matches the map's current value.
            return (_key == null ? e.getKey() == null : _key.equals(e.getKey())) && (_value == null ? e
                    .getValue() == null : _value.equals(e.getValue()));
        }
        
        /**
         * Simple toString method.
         * @return String
         */
        public String toString()
        {
            return _key + "=" + _value;
        }
    }

    private ArrayList _entryList = null;
    private HashMap _entryMap = null;
    
    /**
     * Creates empty IndexedMap.
     */
    public IndexedMap()
    {
    }

        
    /**
     * Create empty IndexedMap with initial capacity.
     * @param initialCapacity Initial capacity.
     */
    public IndexedMap(int initialCapacity)
    {
        _entryList = new ArrayList(initialCapacity);
        _entryMap = new HashMap(initialCapacity);
    }
    
    /**
     * Create empty IndexedMap with initial  capacity and load factor.
     * @param initialCapacity
     * @param loadFactor
     */
    public IndexedMap(int initialCapacity, float loadFactor)
    {
        _entryList = new ArrayList(initialCapacity);
        _entryMap = new HashMap(initialCapacity, loadFactor);
    }
    
    /**
     * Make copy constructor, shallow copy.
     * @param im IndexedMap to copy.
     */
    public IndexedMap(IndexedMap im)
    {
        // Both structures are copied; the entries themselves are shared.
        _entryList = new ArrayList(im.getEntryList());
        _entryMap = new HashMap(im.getEntryMap());
    }
    
    
    /**
     * The structures are created lazily for the no-argument constructor.
     */
    private ArrayList getEntryList()
    {
        if (_entryList == null)
            _entryList = new ArrayList();
        return _entryList;
    }
    
    private HashMap getEntryMap()
    {
        if (_entryMap == null)
            _entryMap = new HashMap();
        return _entryMap;
    }
    

    /**
     * Return the entry at an index.
     * @param index Index to return the entry at.
     * @return Entry at index.
     */
    public Object get(int index)
    {
        // This returns the Entry at the index, not the bare value.
        return getEntryList().get(index);
    }


    /**
     * Return the value of key.
     * @param key Key to get value.
     */
    public Object get(Object key)
    {
        return getEntryMap().get(key);
    }

    
    /**
     * Returns the index of o in list.
     * @param o Object to find.
     * @return int index or -1 if not found.
     */
    public int indexOf(Object o)
    {
        // The argument must be an Entry with an equal key and value to be found.
        return getEntryList().indexOf(o);
    }
    
    
    /**
     * Returns an iterator to iterator over the list.
     * @return Iterator.
     */
    public Iterator iterator()
    {
        return getEntryList().iterator();
    }
    
    /**
     * Returns an iterator over the keys.
     * @return keys as Iterator.
     */
    public Iterator keys()
    {
        Collection keys = new ArrayList(getEntryList().size());
        Iterator it = getEntryList().iterator();
        while (it.hasNext())
        {
            Entry entry = (Entry) it.next();
            keys.add(entry.getKey());
        }    
        return keys.iterator();
    }
    
    /**
     * Returns index of last occurance of o, or -1 if not found.
     * @param o Object to find.
     */
    public int lastIndexOf(Object o)
    {
        return getEntryList().lastIndexOf(o);
    }
    
    /**
     * Returns list iterator over elements.
     * @return ListIterator.
     */
    public ListIterator listIterator()
    {
        return getEntryList().listIterator();
    }
    
    /**
     * Returns list iterator over elements.
     * @param index Index to start from.
     * @return ListIterator.
     */
    public ListIterator listIterator(int index)
    {
        return getEntryList().listIterator(index);
    }
    
    
    /**
     * This appends a new key; an existing key is overwritten in place, keeping its original
     * position. Example: put(a,1) then put(a,2) leaves the list as [a=2] and the map as {a=2}.
     */
    public Object put(Object key, Object value)
    {
        int index = getEntryMap().containsKey(key) ? indexOfKey(key) : -1;
        if (index >= 0)
            getEntryList().set(index, new Entry(key, value));
        else
            getEntryList().add(new Entry(key, value));
        return getEntryMap().put(key, value);
    }

    private int indexOfKey(Object key)
    {
        for (int i = 0; i < getEntryList().size(); i++)
        {
            Object k = ((Entry) getEntryList().get(i)).getKey();
            if (key == null ? k == null : key.equals(k))
                return i;
        }
        return -1;
    }

    
    public void putAll(IndexedMap indexedMap)
    {
        Iterator it = indexedMap.iterator();
        while(it.hasNext())
        {
            Entry entry = (Entry) it.next();
            // An existing key is overwritten in place, which keeps its original position. For
            // this, the key's list entry must still match the map's current value, otherwise
            // indexOf returns -1 and set throws.
            if (getEntryMap().containsKey(entry.getKey()))
            {
                Entry lookupEntry = new Entry(entry.getKey(), getEntryMap().get(entry.getKey()));
                int lookupIndex = getEntryList().indexOf(lookupEntry);
                getEntryList().set(lookupIndex, new Entry(entry.getKey(), entry.getValue()));
                getEntryMap().put(entry.getKey(), entry.getValue());
            }
            else
            {
                Entry newEntry = new Entry(entry.getKey(), entry.getValue());
                getEntryList().add(newEntry);
                getEntryMap().put(entry.getKey(), entry.getValue());
            }
        }
    }
    

    public Object remove(int index)
    {
        Entry removedEntry = (Entry) getEntryList().remove(index);
        // If the key also appears in a later list entry, that entry stays in the list while the
        // map has lost the key.
        getEntryMap().remove(removedEntry.getKey());
        return removedEntry;
    }
    
    public Object remove(Object key)
    {
        // The entry is rebuilt from the map's value because list lookup compares values too. It
        // removes only the first matching entry.
        Object value = getEntryMap().get(key); 
        getEntryList().remove(new Entry(key, value));
        return getEntryMap().remove(key);
    }
    

    public Collection values()
    {
        Collection values = new ArrayList(getEntryList().size());
        Iterator it = getEntryList().iterator();
        while (it.hasNext())
        {
            Entry entry = (Entry) it.next();
            values.add(entry.getValue());
        }
        return values;
    }
    
    /**
     * Simple toString();
     */
    public String toString()
    {
        // This prints the map view, so it shows neither the insertion order nor duplicate list
        // entries.
        return _entryMap == null ? "null" : _entryMap.toString();
    }
}
