package com.alvilin.client.persistence.common.diff;

import com.alvilin.client.persistence.common.TWModelObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Makes the comparisons of sets of model objects.
 */
public class DiffFactory
{
    /**
     * There is one shared instance. The protected constructor still allows subclasses.
     */
    private static final DiffFactory instance = new DiffFactory();

    protected DiffFactory()
    {
    }

    public static DiffFactory getInstance()
    {
        return instance;
    }

    /**
     * A comparison that looks only at the listed properties of each class of object (a class not
     * listed takes the list of its nearest listed superclass; with none, only its presence counts).
     */
    public LiteralDiff createLiteralDiff(Map<Class<? extends TWModelObject>, Collection<String>> propertiesByClass)
    {
        return new LiteralDiff(propertiesByClass);
    }

    /**
     * Compares two sets of model objects keyed by id: ids only in the new set are added, ids only in
     * the old set removed, and each listed property that differs is a change.
     */
    public static class LiteralDiff
    {
        private final Map<Class<? extends TWModelObject>, Collection<String>> propertiesByClass;

        LiteralDiff(Map<Class<? extends TWModelObject>, Collection<String>> propertiesByClass)
        {
            this.propertiesByClass = propertiesByClass;
        }

        public <T extends TWModelObject> DiffResult<String, Serializable> diff(Map<String, T> oldObjects, Map<String, T> newObjects)
        {
            DiffResult<String, Serializable> result = new DiffResult<String, Serializable>();
            // Added keys follow the new map's iteration order.
            for (String id : newObjects.keySet())
                if (!oldObjects.containsKey(id))
                    result.itemAdded(id);
            for (Map.Entry<String, T> entry : oldObjects.entrySet())
            {
                String id = entry.getKey();
                T newObject = newObjects.get(id);
                // Only a key missing from the new map counts as removed. A key present but mapped
                // to null is neither removed nor compared.
                if (newObject == null)
                {
                    if (!newObjects.containsKey(id))
                        result.itemRemoved(id);
                    continue;
                }
                T oldObject = entry.getValue();
                // Properties are looked up by the new object's class. A class with no listed
                // ancestor yields no changes, so only its presence counts.
                Collection<String> properties = getProperties(newObject.getClass());
                if (properties == null)
                    continue;
                for (String property : properties)
                {
                    // An old entry mapped to null is compared as all-null, so each non-null new
                    // property counts as a change.
                    Object oldValue = oldObject == null ? null : oldObject.getPropertyValue(property);
                    Object newValue = newObject.getPropertyValue(property);
                    if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
                        result.itemChanged(id, property, asSerializable(oldValue), asSerializable(newValue));
                }
            }
            return result;
        }

        private Collection<String> getProperties(Class<?> type)
        {
            // Only superclasses are walked, not interfaces. The nearest listed class wins, so a
            // subclass's list replaces its parent's rather than adding to it.
            for (Class<?> c = type; c != null; c = c.getSuperclass())
            {
                Collection<String> properties = propertiesByClass.get(c);
                if (properties != null)
                    return properties;
            }
            return null;
        }

        private static Serializable asSerializable(Object value)
        {
            if (value == null || value instanceof Serializable)
                return (Serializable) value;
            // Values are compared with equals before this. A value that is not Serializable is
            // stored as its String.valueOf text.
            return String.valueOf(value);
        }
    }
}
