/*
 * Contract for one namespace's key-value store: get, set, remove and key listing.
 */
package com.alvilin.server.core;

import java.io.Serializable;
import java.util.Set;

public interface SymbolTableNamespace<T> extends Serializable
{
    long serialVersionUID = 6103729809382457827L;

    T get(String key);

    void set(String key, T object);

    void remove(String key);

    Set<String> getKeys();
}
