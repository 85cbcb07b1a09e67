/*
 * Keeps string-keyed Serializable values in one HashMap, where every lookup tries the exact key
 * first and then falls back to a linear scan that ignores case. A value set under a key that
 * differs only in case from a stored one overwrites that entry and keeps the stored spelling, and
 * remove finds its target the same way. clone gives the copy its own map but shares the values.
 * updateRootVersioningContext resolves the local versioning context from the root and a path, then
 * passes both, with the whole map, to TWObject.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoRuntimeException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class hold module-specific information that needs to be kept in the context, such as the versioning context of
 * the top level activation that entered this module
 * 
 */
public class SymbolTableNamespaceImpl implements SymbolTableNamespace<Serializable>, Cloneable {
    static final long serialVersionUID = -7767296739189331651L;

    private static final Category logger = Logger.getLogger(SymbolTableNamespaceImpl.class);

    /**
     * Keys keep the spelling they had when first added, because later case-variant sets update the
     * existing entry instead of adding a new one.
     */
    private HashMap<String, Serializable> data = new HashMap<String, Serializable>();

    public Serializable get(String key) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: get(), key = " + key);
        }
        Serializable result;
        if (data.containsKey(key)) {
            result = data.get(key);
        } else {
            // Example: with "Foo" stored, get("foo") misses the exact lookup and returns the value
            // of "Foo" through this scan; with no match, null is returned.
            Map.Entry<String, Serializable> entry = getCaseInsensitiveEntry(key);
            if (entry != null) {
                result = entry.getValue();
            } else {
                result = null;
            }
        }
        return result;
    }

    public void set(String key, Serializable value) {
        if (logger.isDebugEnabled()) {
            logger.debug("set(), key = " + key + ", value = " + value);
        }
        // With "Foo" stored, set("FOO", v) replaces the value of "Foo" and adds no "FOO" key.
        if (data.containsKey(key)) {
            data.put(key, value);
        } else {
            Map.Entry entry = getCaseInsensitiveEntry(key);
            if (entry != null) {
                entry.setValue(value);
            } else {
                data.put(key, value);
            }
        }
    }

    public void remove(String key) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: remove(), key = " + key);
        }
        if (data.containsKey(key)) {
            data.remove(key);
        } else {
            Map.Entry entry = getCaseInsensitiveEntry(key);
            if (entry != null) {
                // The stored key is used here because the passed key does not match it exactly.
                data.remove(entry.getKey());
            }
        }
    }

    /**
     * Returns the first entry whose key equals the given key ignoring case, in HashMap iteration
     * order, so its cost grows with the map size; key must be non-null.
     */
    private Map.Entry getCaseInsensitiveEntry(String key) {
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (key.equalsIgnoreCase((String) entry.getKey())) {
                return entry;
            }
        }
        return null;
    }

    public Set<String> getKeys() {
        // This is the map's live key view, so removing a key through it removes the entry.
        return data.keySet();
    }

    public String toString() {
        return data == null ? "null" : data.toString();
    }

    public SymbolTableNamespaceImpl clone() {
        try {
            SymbolTableNamespaceImpl newNS = (SymbolTableNamespaceImpl) super.clone();
            // HashMap.clone copies only the table, so set and remove on either namespace leave the
            // other alone, but the value objects are shared.
            newNS.data = (HashMap) data.clone();
            return newNS;
        } catch (CloneNotSupportedException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * This puts the all of the local objects into the scope of the root versioning context.
     * @param rootContext the new root versioning context
     * @param localPath the path of the local versioning context relative to the root context
     */
    public void updateRootVersioningContext(VersioningContext rootContext, DependencyPath localPath) {
        VersioningContext localContext = Reference.resolve(rootContext, localPath);
        TWObject.setActivationVersioningContext(rootContext, localContext, data, true);
    }
}
