package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UserFavorite;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Persistent link from a favorite to its owning user. It is identified by favoriteId and tracks
 * changed properties in the same way User does.
 */
public abstract class UserFavoriteAutoGen extends AbstractRootPO<POType.UserFavorite> implements Serializable, UnversionedPO
{
    public static final String PROPERTY_FAVORITE_ID = "favoriteId";
    public static final String PROPERTY_USER_ID = "userId";
    /**
     * Serves as the object's persistent id through getId and setId. It stays null until the object
     * is saved.
     */
    protected ID<POType.UserFavorite> favoriteId;
    protected ID<POType.User> userId;
    /**
     * Only userId has a validator. favoriteId falls through to the superclass validator lookup.
     */
    protected transient BigDecimalPropertyValidator userIdValidator;
    protected Set<String> changedProperties;

    /**
     * Get the persistent identifier assigned to this persistent object
     *
     * @return  this parameter's value
     * <p/>
     * <span style='color:red'><b>NOTE:</b></span> This value may be null if the object has not been saved yet.
     */
    public ID<POType.UserFavorite> getId()
    {
        return getFavoriteId();
    }
    /**
     * Set the persistent identifier assigned to this persistent object
     *
     * @param newValue the new id value
     */
    public void setId(ID<POType.UserFavorite> newValue)
    {
        setFavoriteId(newValue);
    }
    /**
     * Validate the objects own properties (not including contained objects).
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }
    /**
     * Find all of the PO's that this PO depends on. Return them in a collection.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The dependency lookup body is empty, so this list is always empty, including for the
        // userId reference.
        internalFindDependencies(favoriteId, "", ret);
        return ret;
    }
    /**
     * Get the POType
     */
    public final POType getPOType()
    {
        return POType.UserFavorite;
    }
    public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> l)
    {
    }
    /**
     * Update any ID fields that need updating from a map of id translations. Return true if any updates were made.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // Always false. The userId reference is never rewritten through this path.
        return false;
    }
    public TWPropertyValidator getPropertyValidator(final String propertyName)
    {
        // A null propertyName throws NullPointerException here.
        if (propertyName.equals(PROPERTY_USER_ID)) {
            if (userIdValidator == null) {
                userIdValidator = new BigDecimalPropertyValidator();
                userIdValidator.setPropertyName(propertyName);
                userIdValidator.setModelObject(this);
            }
            return userIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * @return Collection<String>
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        // Adds favoriteId as a listed property even though this class gives it no validator.
        result.add(PROPERTY_FAVORITE_ID);
        result.add(PROPERTY_USER_ID);
        return result;
    }

    /**
     * @param propertyName the name of the property
     * @return Object
     */
    public Object getPropertyValue(final String propertyName)
    {
        if (propertyName.equals(PROPERTY_FAVORITE_ID)) {
            return this.favoriteId;
        }
        if (propertyName.equals(PROPERTY_USER_ID)) {
            return this.userId;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * @param propertyName the name of the property
     * @param propertyValue the new value of the property
     * @return boolean
     */
    public boolean setPropertyValue(final String propertyName, final Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_FAVORITE_ID)) {
            // This cast is unchecked. A value of the wrong type surfaces only when the value is
            // later used as an ID.
            setFavoriteId((ID<POType.UserFavorite>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_USER_ID)) {
            setUserId((ID<POType.User>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }
    /**
     * Clear any states that get set locally to indicate an object has changed.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Swaps in a new set, so earlier references to the old set still see the names they held.
        changedProperties = CollectionsFactory.newHashSet();
    }
    /**
     * Fire a change event for one of this object's properties.
     *
     * @param propName  name of property
     * @param oldValue  old value of the property
     * @param newValue  new value of the property
     */
    protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // The event still fires for equal values, but the property is not flagged. A null-to-null
        // change is flagged as modified.
        if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(final String property, final boolean modified)
    {
        // Lazily created, because a change can arrive before any clear has run.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {    // state is modified
            changedProperties.add(property);
        } else {           // state is unmodified
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(final String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public void setRecordStateRecursively(final int newState)
    {
        super.setRecordStateRecursively(newState);
    }



    /**
     * @return the value of favoriteId
     */
    public ID<POType.UserFavorite> getFavoriteId()
    {
        return this.favoriteId;
    }

    /**
     * @param newValue the new value of favoriteId
     */
    public void setFavoriteId(final ID<POType.UserFavorite> newValue)
    {
        final ID<POType.UserFavorite> oldValue = this.favoriteId;
        // Assigned before notification, so listeners observe the new id.
        this.favoriteId = newValue;
        firePropertyChange(PROPERTY_FAVORITE_ID, oldValue, newValue);
    }

    /**
     * @return the value of userId
     */
    public ID<POType.User> getUserId()
    {
        return this.userId;
    }

    /**
     * @param newValue the new value of userId
     */
    public void setUserId(final ID<POType.User> newValue)
    {
        final ID<POType.User> oldValue = this.userId;
        this.userId = newValue;
        firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
    }

    /**
     * The tag names match the property names, so the exported element names equal the toXML names.
     */
    public static final String TAG_FAVORITE_ID = "favoriteId";
    public static final String TAG_USER_ID = "userId";
    /**
     * Create this object's subelements in the supplied Element using the specified ExportImportContext.
     *
     * @param element               The Element to contain any necessary sub-elements.
     * @param exportImportContext   The context object for the on-going import/export operation.
     * @throws ExportImportException if it fails
     */
    public void export(final Element element, final ExportImportContext exportImportContext) throws ExportImportException
    {
        try {
            final Element rootElement= element;
            // favoriteId is exported but never read back in overlay, so an import keeps whatever
            // id the target object already has.
            rootElement.addContent(ExportImportUtil.exportToElement(TAG_FAVORITE_ID, this.getFavoriteId()));
            rootElement.addContent(ExportImportUtil.exportToElement(TAG_USER_ID, this.getUserId()));
        } catch (Exception e) {
            // Any failure, including a runtime exception, is rethrown through
            // ExportImportException.asExportImportException, so callers see only
            // ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }
    /**
     * Populate this object with the content found in the supplied Element using the specified ExportImportContext.
     *
     * @param element               The Element which is this object's 'document format'.
     * @param exportImportContext   The context object for the on-going import/export operation.
     * @throws ExportImportException if it fails
     */
    public void overlay(final Element element, final ExportImportContext exportImportContext) throws ExportImportException
    {
        try {
            final Element rootElement= element;
            // Only userId is restored. Its type comes from POType.User, matching the declared
            // field type.
            this.setUserId(ExportImportUtil.getID(POType.User, rootElement, TAG_USER_ID));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Provide string representation of this object for debugging use
     */
    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        // Each entry is printed as "name(modified) = value", for example "userId(false) = 42".
        buf.append(PROPERTY_FAVORITE_ID + "(" + this.isPropertyModified(PROPERTY_FAVORITE_ID) + ") = " + favoriteId);
        buf.append(", " + PROPERTY_USER_ID + "(" + this.isPropertyModified(PROPERTY_USER_ID) + ") = " + userId);
        buf.append(", " + super.toString());
        return buf.toString();
    }
    public void toXML(final Element root)
    {
        root.addContent(createElementWithContent("favoriteId", this.favoriteId));
        root.addContent(createElementWithContent("userId", this.userId));
        // The superclass content follows the two id elements, which keeps the element order fixed.
        super.toXML(root);
    }
    /**
     * Create a new object carrying this object's user id (but not its favorite id),
     * with its record state set to 1.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        // The favorite id is not copied, so the clone becomes a new record under the same user
        // once it is saved.
        UserFavorite cloning = new UserFavorite();
        // The versioning context is set first, so setUserId on the clone runs under the source's
        // context. That setter marks userId modified.
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setUserId(this.userId);
        cloning.setRecordState(1);
        return cloning;
    }

}
