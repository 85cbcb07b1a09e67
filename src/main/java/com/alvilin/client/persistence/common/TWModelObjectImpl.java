/*
 * Base implementation of the model object contract: the property hooks return nothing, and
 * validate walks getPropertyNames, getPropertyValidator and getPropertyValue to collect errors.
 * The listener lists and the dependency map are built lazily under the object's monitor, and a
 * null field means nothing is registered. The fire methods copy those collections while holding
 * the lock and notify outside it. clone and deserialization both leave a copy with no observers.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of model objects: keeps property change listeners, structure change listeners and
 * validation dependencies (other objects' properties to revalidate when a property here changes).
 * Listeners are transient and do not travel with a serialized object. Subclasses add their
 * properties to getPropertyNames, getPropertyValue, setPropertyValue and getPropertyValidator and
 * chain to these versions for unknown names.
 */
public class TWModelObjectImpl implements TWModelObject, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * A validator that accepts every value, for properties a subclass deliberately leaves
     * unchecked. It keeps no state, so one instance serves every object and property.
     */
    protected static final TWPropertyValidator EMPTY_VALIDATOR = new EmptyValidator();

    /**
     * Stays null until the first add, and is null again after deserialization because it is
     * transient; every reader checks for null first.
     */
    private transient List<PropertyChangeListener> propertyListeners;
    private transient List<TWModelObjectStructureChangeListener> structureListeners;
    /**
     * Keyed by the property name that firePropertyChange receives. Removing a dependency leaves
     * its list in the map, even when the list is empty.
     */
    private transient Map<String, List<RevalidateTWProperty>> validationDependencies;

    /**
     * Returns a new modifiable list on each call, so an override can add its own names to the
     * result of super.
     */
    public Collection<String> getPropertyNames()
    {
        return new ArrayList<String>();
    }

    public Object getPropertyValue(String propertyName)
    {
        return null;
    }

    /**
     * False tells the caller the name is not a known property; it is the end of the subclass
     * chain.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        return false;
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        return null;
    }

    /**
     * Runs the validator of every property on the property's current value.
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        // Errors are appended to the caller's collection, which is never cleared. Properties whose
        // validator is null are skipped.
        for (String name : getPropertyNames())
        {
            TWPropertyValidator validator = getPropertyValidator(name);
            if (validator != null)
                validator.validate(getPropertyValue(name), validationErrors);
        }
    }

    /**
     * @return the errors validate reports for this object
     */
    public Collection<ValidationError> getValidationErrors()
    {
        // Builds a new list on each call, so repeated calls never accumulate errors from earlier
        // runs.
        Collection<ValidationError> rc = new ArrayList<ValidationError>();
        validate(rc);
        return rc;
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        if (propertyListeners == null)
            propertyListeners = new ArrayList<PropertyChangeListener>();
        // Duplicates are found with equals, so a listener added twice receives one event, and a
        // single remove detaches it.
        if (!propertyListeners.contains(listener))
            propertyListeners.add(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        // Removing a listener before any was added does nothing.
        if (propertyListeners != null)
            propertyListeners.remove(listener);
    }

    public synchronized void addStructureChangeListener(TWModelObjectStructureChangeListener listener)
    {
        if (structureListeners == null)
            structureListeners = new ArrayList<TWModelObjectStructureChangeListener>();
        if (!structureListeners.contains(listener))
            structureListeners.add(listener);
    }

    public synchronized void removeStructureChangeListener(TWModelObjectStructureChangeListener listener)
    {
        if (structureListeners != null)
            structureListeners.remove(listener);
    }

    /**
     * The same dependency may be registered under several property names; each change of any of
     * those names revalidates it.
     */
    public synchronized void registerValidationDependency(String propertyName, RevalidateTWProperty dependency)
    {
        if (validationDependencies == null)
            validationDependencies = new HashMap<String, List<RevalidateTWProperty>>();
        List<RevalidateTWProperty> list = validationDependencies.get(propertyName);
        if (list == null)
        {
            list = new ArrayList<RevalidateTWProperty>();
            validationDependencies.put(propertyName, list);
        }
        // A dependency registered twice under one name still revalidates only once per change.
        if (!list.contains(dependency))
            list.add(dependency);
    }

    public synchronized void removeValidationDependency(String propertyName, RevalidateTWProperty dependency)
    {
        if (validationDependencies == null)
            return;
        List<RevalidateTWProperty> list = validationDependencies.get(propertyName);
        if (list != null)
            list.remove(dependency);
    }

    /**
     * Tells the property listeners and revalidates the properties that depend on this one. Nothing
     * is sent when old and new value are equal.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // The old value's equals decides: a change from "a" to "a" returns here without notifying
        // anyone.
        if (oldValue != null && oldValue.equals(newValue))
            return;
        List<PropertyChangeListener> listeners;
        List<RevalidateTWProperty> dependencies = null;
        // Snapshots are taken under the lock and delivered outside it. A listener can then add or
        // remove listeners during delivery without a ConcurrentModificationException, and
        // callbacks never run while this object's monitor is held.
        synchronized (this)
        {
            listeners = propertyListeners == null ? null : new ArrayList<PropertyChangeListener>(propertyListeners);
            if (validationDependencies != null && validationDependencies.get(propName) != null)
                dependencies = new ArrayList<RevalidateTWProperty>(validationDependencies.get(propName));
        }
        if (listeners != null && !listeners.isEmpty())
        {
            // One event object is shared by all listeners.
            PropertyChangeEvent event = new PropertyChangeEvent(this, propName, oldValue, newValue);
            for (PropertyChangeListener listener : listeners)
                listener.propertyChange(event);
        }
        // Dependencies revalidate only after every property listener has run.
        if (dependencies != null)
        {
            for (RevalidateTWProperty dependency : dependencies)
                dependency.revalidate();
        }
    }

    protected void fireObjectAdded(TWModelObject addedObject)
    {
        List<TWModelObjectStructureChangeListener> listeners = copyStructureListeners();
        if (listeners == null)
            return;
        // The changed child is the event source, and this object is the parent.
        TWModelObjectStructureChangeEvent event = new TWModelObjectStructureChangeEvent(addedObject, this);
        for (TWModelObjectStructureChangeListener listener : listeners)
            listener.objectAdded(event);
    }

    protected void fireObjectRemoved(TWModelObject removedObject)
    {
        List<TWModelObjectStructureChangeListener> listeners = copyStructureListeners();
        if (listeners == null)
            return;
        TWModelObjectStructureChangeEvent event = new TWModelObjectStructureChangeEvent(removedObject, this);
        for (TWModelObjectStructureChangeListener listener : listeners)
            listener.objectRemoved(event);
    }

    /**
     * Returns null for an empty list as well, so the fire methods skip building an event that no
     * one would receive.
     */
    private synchronized List<TWModelObjectStructureChangeListener> copyStructureListeners()
    {
        if (structureListeners == null || structureListeners.isEmpty())
            return null;
        return new ArrayList<TWModelObjectStructureChangeListener>(structureListeners);
    }

    /**
     * A shallow copy without any of this object's listeners or validation dependencies.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the references to the listener lists and the map. Without the nulling
        // below, the copy would share them, and its own adds and fires would reach the original's
        // observers.
        TWModelObjectImpl rc = (TWModelObjectImpl) super.clone();
        rc.propertyListeners = null;
        rc.structureListeners = null;
        rc.validationDependencies = null;
        return rc;
    }

    /**
     * Every method ignores its arguments; both getters return null.
     */
    private static final class EmptyValidator implements TWPropertyValidator, Serializable
    {
        private static final long serialVersionUID = 1L;

        public void validate(Object value, Collection<ValidationError> validationErrors)
        {
        }

        public void setPropertyName(String propertyName)
        {
        }

        public String getPropertyName()
        {
            return null;
        }

        public void setModelObject(TWModelObject modelObject)
        {
        }

        public TWModelObject getModelObject()
        {
            return null;
        }
    }
}
