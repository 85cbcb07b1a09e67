/*
 * Holds one user cross-reference as a persistent object with three properties: id, user name and
 * provider. They are reached either through typed getters and setters or by name through
 * getPropertyValue and setPropertyValue, which route to the same setters. Every setter saves the
 * old value, stores the new one and calls firePropertyChange, which records the property name in
 * changedProperties. clearLocalModificationState empties that set, and isPropertyModified and
 * toString read it. clonePO builds an id-less copy through the setters, so the copied properties
 * come out marked as modified.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * A user of a process server, mapped to a user known to the performance server.<BR>
 * Unversioned: one current row in LSW_USR_XREF, read and written by the tracking UserDAO.
 */
public class User extends AbstractRootPO<POType.Perf.User> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_USER_ID = "userId";
    public static final String PROPERTY_USER_NAME = "userName";
    public static final String PROPERTY_PROVIDER = "provider";

    protected ID<POType.Perf.User> userId;
    protected String userName;
    protected String provider;
    /**
     * Names of properties changed since the last clearLocalModificationState; null until the first
     * change or clear, which isPropertyModified reads as nothing changed.
     */
    protected Set<String> changedProperties;

    public User()
    {
    }

    /**
     * The id of this PO is the userId property, so getId and setId go through its getter and
     * setter, and setId fires the same change event.
     */
    public ID<POType.Perf.User> getId()
    {
        return getUserId();
    }

    public void setId(ID<POType.Perf.User> newValue)
    {
        setUserId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.User;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds this class's three names to the collection the superclass returns, so inherited
        // names come first, then userId, userName and provider.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_USER_ID);
        result.add(PROPERTY_USER_NAME);
        result.add(PROPERTY_PROVIDER);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Null and unknown names fall through to the superclass, because equals is called on the
        // constant, not on the argument.
        if (PROPERTY_USER_ID.equals(propertyName))
            return userId;
        if (PROPERTY_USER_NAME.equals(propertyName))
            return userName;
        if (PROPERTY_PROVIDER.equals(propertyName))
            return provider;
        return super.getPropertyValue(propertyName);
    }

    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true when the name is one of this class's three. A value of the wrong class
        // raises ClassCastException before any field changes. Other names go to the superclass,
        // whose answer is returned.
        if (PROPERTY_USER_ID.equals(propertyName))
        {
            setUserId((ID<POType.Perf.User>) propertyValue);
            return true;
        }
        if (PROPERTY_USER_NAME.equals(propertyName))
        {
            setUserName((String) propertyValue);
            return true;
        }
        if (PROPERTY_PROVIDER.equals(propertyName))
        {
            setProvider((String) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaces the set with an empty one rather than null; either way isPropertyModified
        // answers false for every name afterwards.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // A null on either side counts as a change, even null to null, so setUserName(null) on a
        // user with no name still marks userName. Only two equal non-null values, e.g. "x" to "x",
        // leave the set as it was.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Created on demand, so a change fired before any clear, e.g. from the setters in clonePO,
        // is still recorded.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.User> getUserId()
    {
        return userId;
    }

    public void setUserId(ID<POType.Perf.User> newValue)
    {
        ID<POType.Perf.User> oldValue = userId;
        userId = newValue;
        firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String newValue)
    {
        String oldValue = userName;
        userName = newValue;
        firePropertyChange(PROPERTY_USER_NAME, oldValue, newValue);
    }

    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String newValue)
    {
        String oldValue = provider;
        provider = newValue;
        firePropertyChange(PROPERTY_PROVIDER, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry shows the name, its modified flag and the value, e.g. userName(true) = x, and
        // the superclass's own text comes last.
        buf.append(PROPERTY_USER_ID + "(" + isPropertyModified(PROPERTY_USER_ID) + ") = " + userId);
        buf.append(", " + PROPERTY_USER_NAME + "(" + isPropertyModified(PROPERTY_USER_NAME) + ") = " + userName);
        buf.append(", " + PROPERTY_PROVIDER + "(" + isPropertyModified(PROPERTY_PROVIDER) + ") = " + provider);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Writes one child element per property in the order id, name, provider, before the
        // inherited content.
        root.addContent(createElementWithContent(PROPERTY_USER_ID, userId));
        root.addContent(createElementWithContent(PROPERTY_USER_NAME, userName));
        root.addContent(createElementWithContent(PROPERTY_PROVIDER, provider));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.User> clonePO() throws AlraNoException
    {
        // The userId is not copied, so the copy's id stays null. setUserName and setProvider fire
        // change events, so both show as modified in the copy.
        User cloning = new User();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setUserName(this.userName);
        cloning.setProvider(this.provider);
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
