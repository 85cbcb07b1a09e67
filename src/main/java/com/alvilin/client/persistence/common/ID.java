package com.alvilin.client.persistence.common;

import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.core.TWUUID;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Typed identifier of a persistent object: the POType it belongs to plus its key, a BigDecimal for
 * numeric types or a TWUUID for UUID types. Instances are immutable; equal type and key mean equal
 * ids. The external string form is "typeId.key", for example "25.5b1e0b3a-..." or "30.10".
 */
public final class ID<T extends POType> implements Serializable, Comparable<ID<?>>
{
    private static final long serialVersionUID = 1L;

    private final T type;
    /**
     * BigDecimal for numeric types, TWUUID for UUID types; never null.
     */
    private final Object data;

    /**
     * Maps an id to its type; used to group ids by type.
     */
    public static final UnaryFunction<ID, POType, RuntimeException> getTypeFunction = new UnaryFunction<ID, POType, RuntimeException>()
    {
        public POType execute(ID id)
        {
            return id.getType();
        }
    };

    private ID(T type, Object data)
    {
        if (type == null)
            throw new IllegalArgumentException("ID type must not be null");
        this.type = type;
        this.data = data;
    }

    public static <T extends POType<T>> ID<T> get(T type, BigDecimal value)
    {
        if (value == null)
            return null;
        return new ID<T>(type, value);
    }

    public static <T extends POType<T>> ID<T> get(T type, TWUUID value)
    {
        if (value == null)
            return null;
        return new ID<T>(type, value);
    }

    public static <T extends POType<T>> ID<T> get(T type, long value)
    {
        return new ID<T>(type, BigDecimal.valueOf(value));
    }

    /**
     * Builds an id from its database or string key: a UUID string for UUID types, a number for
     * numeric types. A null or empty value gives null.
     */
    public static <T extends POType<T>> ID<T> get(T type, String value)
    {
        if (value == null || value.length() == 0)
            return null;
        if (type instanceof POType.WithUUID)
            return new ID<T>(type, TWUUID.fromString(value));
        return new ID<T>(type, new BigDecimal(value));
    }

    /**
     * Builds an id from a key of any supported kind (BigDecimal, TWUUID, Number or String).
     */
    public static <T extends POType<T>> ID<T> get(T type, Object value)
    {
        if (value == null)
            return null;
        if (value instanceof BigDecimal)
            return get(type, (BigDecimal) value);
        if (value instanceof TWUUID)
            return get(type, (TWUUID) value);
        if (value instanceof Number)
            return get(type, new BigDecimal(value.toString()));
        return get(type, value.toString());
    }

    public T getType()
    {
        return type;
    }

    /**
     * @return the key, a BigDecimal or a TWUUID
     */
    public Object getData()
    {
        return data;
    }

    /**
     * @return the value stored in the database: the BigDecimal key, or the UUID as a string
     */
    public Object getDBValue()
    {
        if (data instanceof TWUUID)
            return data.toString();
        return data;
    }

    public static Object getDBValue(ID<?> id)
    {
        return id == null ? null : id.getDBValue();
    }

    public static BigDecimal getBigDecimal(ID<?> id)
    {
        if (id == null)
            return null;
        if (id.data instanceof BigDecimal)
            return (BigDecimal) id.data;
        throw new IllegalArgumentException(id + " does not have a numeric key");
    }

    public static TWUUID getTWUUID(ID<?> id)
    {
        if (id == null)
            return null;
        if (id.data instanceof TWUUID)
            return (TWUUID) id.data;
        throw new IllegalArgumentException(id + " does not have a UUID key");
    }

    public static String getUUID(ID<?> id)
    {
        TWUUID uuid = getTWUUID(id);
        return uuid == null ? null : uuid.toString();
    }

    public static List<String> getUUIDs(Collection<? extends ID> ids)
    {
        List<String> rc = new ArrayList<String>(ids.size());
        for (ID id : ids)
            rc.add(getUUID(id));
        return rc;
    }

    public static String toExternalString(ID<?> id)
    {
        return id == null ? null : id.toExternalString();
    }

    public String toExternalString()
    {
        return type.getId() + "." + data;
    }

    /**
     * Parses the "typeId.key" form written by toExternalString; null or empty gives null. The
     * type is only known from the string, so the result is a raw ID: callers assign it to the id
     * type they expect, cast it with POType.cast or hand it on to a typed method.
     */
    public static ID fromExternalString(String s)
    {
        if (s == null)
            return null;
        s = s.trim();
        if (s.length() == 0)
            return null;
        int pos = s.indexOf('.');
        if (pos <= 0)
            throw new IllegalArgumentException("Invalid external id '" + s + "'");
        POType type;
        try
        {
            type = POType.fromID(Integer.parseInt(s.substring(0, pos)));
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid external id '" + s + "'");
        }
        return get(type, s.substring(pos + 1));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ID))
            return false;
        ID<?> other = (ID<?>) o;
        return type.getId() == other.type.getId() && data.equals(other.data);
    }

    @Override
    public int hashCode()
    {
        return data.hashCode() * 31 + type.getId();
    }

    @SuppressWarnings("unchecked")
    public int compareTo(ID<?> o)
    {
        if (type.getId() != o.type.getId())
            return type.getId() < o.type.getId() ? -1 : 1;
        if (data instanceof TWUUID && o.data instanceof TWUUID)
            return ((TWUUID) data).compareTo((TWUUID) o.data);
        if (data instanceof BigDecimal && o.data instanceof BigDecimal)
            return ((BigDecimal) data).compareTo((BigDecimal) o.data);
        return data.toString().compareTo(o.data.toString());
    }

    @Override
    public String toString()
    {
        return toExternalString();
    }
}
