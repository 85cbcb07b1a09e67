package com.alvilin.psapi.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for business data variable names. A search result key is "businessData." + the
 * type-qualified name; the type-qualified name is the pure (alias) name + "@" + the JavaScript
 * name of its type, e.g. "businessData.customer.name@BDStringType".
 */
public final class BusinessDataUtil
{
    public static final String PREFIX = "businessData.";

    private static final char TYPE_SEPARATOR = '@';

    /**
     * How mergeCollisionalAliases treats aliases that share a name but differ in type.
     */
    public enum MergingMode
    {
        /** every name used with more than one type becomes one alias of type UNKNOWN */
        ALL_COLLISIONS_TO_UNKNOWN
    }

    private BusinessDataUtil()
    {
    }

    static String qualify(String name, BusinessDataType type)
    {
        return name + TYPE_SEPARATOR + type.getJavaScriptName();
    }

    private static String stripPrefix(String name)
    {
        return name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
    }

    private static BusinessDataType typeOfSuffix(String name)
    {
        // The last '@' is the separator, so "a@b@BDDateType" has type DATE and name "a@b".
        int at = name.lastIndexOf(TYPE_SEPARATOR);
        if (at < 0) {
            return null;
        }
        String suffix = name.substring(at + 1);
        // Only built-in JavaScript names count. An unknown suffix means no type, so the whole text
        // stays the name.
        for (BusinessDataType type : BusinessDataType.values()) {
            if (type.getJavaScriptName().equals(suffix)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Whether the name ends with a type qualifier.
     */
    public static boolean containsType(String name)
    {
        return name != null && typeOfSuffix(name) != null;
    }

    /**
     * The type of a type-qualified name (with or without the "businessData." prefix); UNKNOWN
     * when the name carries no type.
     */
    public static BusinessDataType extractBDTypeFromName(String name)
    {
        // Never null. A null name or a name without a known suffix gives UNKNOWN.
        BusinessDataType type = name == null ? null : typeOfSuffix(name);
        return type != null ? type : BusinessDataType.UNKNOWN;
    }

    /**
     * The name without its type qualifier (the prefix stays).
     */
    public static String removeBDTypeFromName(String name)
    {
        // containsType is false for null, so null comes back as null.
        if (!containsType(name)) {
            return name;
        }
        return name.substring(0, name.lastIndexOf(TYPE_SEPARATOR));
    }

    /**
     * The alias name alone: without the "businessData." prefix and without the type qualifier.
     */
    public static String extractPureName(String name)
    {
        if (name == null) {
            return null;
        }
        // The prefix is stripped first. For example, "businessData.customer.name@BDStringType"
        // gives "customer.name".
        return removeBDTypeFromName(stripPrefix(name));
    }

    /**
     * Merges aliases that have the same name, keeping the first occurrence's position.
     */
    public static List<BusinessDataAlias> mergeCollisionalAliases(List<BusinessDataAlias> aliases, MergingMode mode)
    {
        Map<String, BusinessDataAlias> byName = new LinkedHashMap<String, BusinessDataAlias>();
        for (BusinessDataAlias alias : aliases) {
            BusinessDataAlias known = byName.get(alias.getName());
            if (known == null) {
                byName.put(alias.getName(), alias);
            } else if (!known.getType().equals(alias.getType())) {
                switch (mode) {
                    case ALL_COLLISIONS_TO_UNKNOWN:
                    default:
                        byName.put(alias.getName(), new BusinessDataAlias(alias.getName(), BusinessDataType.UNKNOWN));
                }
            }
        }
        // A new list. The input list is not changed, and a null list throws NullPointerException.
        return new ArrayList<BusinessDataAlias>(byName.values());
    }
}
