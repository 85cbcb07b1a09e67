package com.alvilin.utility.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A two-way mapping between external values (E) and internal values (I). Values are matched by
 * the key their key provider gives. A value without a mapping maps to the default of the other
 * side (null unless given).
 */
public class Mapper<E, I>
{
    /** Gives the key by which a value is matched. */
    public interface KeyProvider<T>
    {
        String getKey(T t);
    }

    /** Matches values by their string form. */
    public static class DefaultKeyProvider<T> implements KeyProvider<T>
    {
        public String getKey(T t)
        {
            // Null gives a null key; HashMap accepts it, so null can be mapped like any other
            // value.
            return t == null ? null : String.valueOf(t);
        }
    }

    private final KeyProvider<E> externalKeyProvider;
    private final KeyProvider<I> internalKeyProvider;
    private final E defaultExternalValue;
    private final I defaultInternalValue;
    /**
     * Both lookup maps are keyed by the key strings, so values that are equal but distinct objects
     * find the same mapping.
     */
    private final Map<String, I> externalKeyToInternal = new HashMap<String, I>();
    private final Map<String, E> internalKeyToExternal = new HashMap<String, E>();
    /**
     * Keeps the external value itself per external key, since the other map only holds internal
     * values.
     */
    private final Map<String, E> externalByKey = new HashMap<String, E>();

    public Mapper(KeyProvider<E> externalKeyProvider, KeyProvider<I> internalKeyProvider)
    {
        this(externalKeyProvider, internalKeyProvider, null, null);
    }

    public Mapper(KeyProvider<E> externalKeyProvider, KeyProvider<I> internalKeyProvider,
            E defaultExternalValue, I defaultInternalValue)
    {
        this.externalKeyProvider = externalKeyProvider;
        this.internalKeyProvider = internalKeyProvider;
        this.defaultExternalValue = defaultExternalValue;
        this.defaultInternalValue = defaultInternalValue;
    }

    /** Maps the external value to the internal one and back. A later mapping of a key replaces an earlier one. */
    public synchronized void add(E external, I internal)
    {
        // The key providers run while this Mapper's lock is held.
        String ek = externalKeyProvider.getKey(external);
        String ik = internalKeyProvider.getKey(internal);
        // Earlier entries of the other side stay. After add(e, i1) and add(e, i2), e maps to i2,
        // but i1 still maps back to e.
        externalKeyToInternal.put(ek, internal);
        internalKeyToExternal.put(ik, external);
        externalByKey.put(ek, external);
    }

    public synchronized I toInternalValue(E external)
    {
        return toInternalValueByExternalKey(externalKeyProvider.getKey(external));
    }

    public synchronized I toInternalValueByExternalKey(String externalKey)
    {
        // containsKey, not a null check: a key mapped to null returns null, not the default.
        return externalKeyToInternal.containsKey(externalKey) ? externalKeyToInternal.get(externalKey) : defaultInternalValue;
    }

    public synchronized E toExternalValue(I internal)
    {
        return toExternalValueByInternalKey(internalKeyProvider.getKey(internal));
    }

    public synchronized E toExternalValueByInternalKey(String internalKey)
    {
        // Same rule as toInternalValueByExternalKey: only a missing key gives the default.
        return internalKeyToExternal.containsKey(internalKey) ? internalKeyToExternal.get(internalKey) : defaultExternalValue;
    }

    /** The mapped external value with that key, or null when none is mapped. */
    public synchronized E getExternalValue(String externalKey)
    {
        // Unlike toExternalValue, there is no default: an unmapped key gives null.
        return externalByKey.get(externalKey);
    }

    public synchronized boolean hasMappingForInternalValue(I internal)
    {
        // Checks by key, so a different object with the same key counts as mapped.
        return internalKeyToExternal.containsKey(internalKeyProvider.getKey(internal));
    }

    public synchronized boolean hasMappingForExternalValue(E external)
    {
        return externalKeyToInternal.containsKey(externalKeyProvider.getKey(external));
    }
}
