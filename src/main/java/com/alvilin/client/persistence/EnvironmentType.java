/*
 * Environment types resolve to Type values through two static registries, one keyed by stored
 * numeric value and one by lowercase name. The static initializer registers the four BasicType
 * constants, and register can add more Type implementations later. An instance finds its Type by
 * turning its id into a BigDecimal. Lookup by string tries the name first and then falls back to
 * parsing it as an integer.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.EnvironmentTypeAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoRuntimeException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class EnvironmentType extends EnvironmentTypeAutoGen {

    /**
     * Keyed by BigDecimal, whose equals also compares scale, so 2 and 2.0 are different keys;
     * BigDecimal.valueOf on an int gives scale 0, which matches the registered constants.
     */
    @SuppressWarnings("deprecation")
    private static Map<BigDecimal, Type> reverseTypeMap = CollectionsFactory.newHashMap();
    private static Map<String, Type> reverseTypeMapByName = CollectionsFactory.newHashMap();

    public interface Type {

        BigDecimal asBigDecimal();

        String asString();
    }

    public enum BasicType implements Type {

        Development(BigDecimal.ZERO, "development"),
        Test(BigDecimal.ONE, "test"),
        Staging(BigDecimal.valueOf(2), "staging"),
        Production(BigDecimal.valueOf(3), "production");

        @SuppressWarnings("deprecation")
        private BigDecimal dbType;
        private String name;

        @SuppressWarnings("deprecation")
        BasicType(final BigDecimal dbType, String name) {
            this.dbType = dbType;
            this.name = name;
        }

        public BigDecimal asBigDecimal() {
            return dbType;
        }

        public String asString() {
            return name;
        }
    }

    static {
        // Must follow the map fields in source order, since static initializers run top to bottom
        // and the maps have to exist first.
        register(CollectionsFactory.newHashSet(Arrays.asList(BasicType.values())));
    }

    public static List<EnvironmentType.Type> getTypeList() {
        // Returns a new list, so callers may change it; its order follows the hash map and is not
        // fixed.
        return CollectionsFactory.newArrayList(reverseTypeMap.values());
    }

    public Type getType() {
        return EnvironmentType.getType(ID.getBigDecimal(getId()));
    }

    public static void register(Iterable<? extends Type> types) {

        for (final Type t : types) {

            Type old = reverseTypeMap.put(t.asBigDecimal(), t);
            // The assert runs only when assertions are enabled; otherwise a duplicate silently
            // replaces the earlier type.
            assert old == null : "Duplicate EnvironmentType with value " + old;

            // Names are stored lowercase, so lookup by name ignores case.
            old = reverseTypeMapByName.put(t.asString().toLowerCase(), t);
            assert old == null : "Duplicate EnvironmentType with value " + old;
        }
    }

    /**
     * Examples: "Staging" matches by name; "2" is not a name, so it parses to 2 and gives Staging;
     * "9" and "abc" both end in a caught exception and return null. Unlike the BigDecimal
     * overload, this one never throws for an unknown value.
     */
    public static Type getType(String value) {

        if (value == null) {

            return null;
        }

        Type type = reverseTypeMapByName.get(value.toLowerCase());
        if (type != null) {

            return type;
        }

        try {

            return getType(BigDecimal.valueOf(Integer.parseInt(value)));
        }
        catch (Exception e) {

        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static Type getType(BigDecimal value) {

        Type type = reverseTypeMap.get(value);
        if (type == null) {

            throw new AlraNoRuntimeException("Unknown EnvironmentType with value " + value);
        }

        return type;
    }
}
