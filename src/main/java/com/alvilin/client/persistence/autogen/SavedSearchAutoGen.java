/*
 * Holds a saved search record made of a search id, a name, a query string and a user id, and
 * exposes these fields both through typed getters and setters and through generic access keyed by
 * property-name strings. Each setter stores the new value and then calls firePropertyChange, which
 * adds the property name to a shared changed-set unless the old and new values are equal and
 * non-null. clearLocalModificationState empties that set again. A validator is built for each
 * property on first request and cached, and toString, toXML and clonePO all read the same four
 * fields.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.SavedSearch;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class SavedSearchAutoGen
    extends AbstractRootPO<POType.SavedSearch>
    implements Serializable, NamedPO, UnversionedPO
{
    public static final String PROPERTY_SEARCH_ID = "searchId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_QUERY = "query";
    public static final String PROPERTY_USER_ID = "userId";
    /**
     * Serves as the object's identity, because getId and setId delegate to its accessors.
     */
    protected ID<POType.SavedSearch> searchId;
    /**
     * Transient, so it is null after deserialization and getPropertyValidator rebuilds it on the
     * next request; the other validator fields work the same way.
     */
    protected transient BigDecimalPropertyValidator searchIdValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String query;
    protected transient StringPropertyValidator queryValidator;
    protected BigDecimal userId;
    protected transient BigDecimalPropertyValidator userIdValidator;
    /**
     * Names of the properties changed since the last clear. It stays null until first needed, and
     * isPropertyModified treats null as "nothing changed".
     */
    protected Set<String> changedProperties;
    
    @Override
    public ID<POType.SavedSearch> getId()
    {
        return getSearchId();
    }
    
    public void setId(ID<POType.SavedSearch> newValue)
    {
        // Goes through setSearchId, so changing the id also marks "searchId" as modified.
        setSearchId(newValue);
    }
    
    @Override
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }
    
    @Override
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }
    
    public List<PODependency> getExternalDependencies()
    {
        final List<PODependency> ret = CollectionsFactory.newArrayList();
        // Passes searchId as the source with an empty location. internalFindDependencies has an
        // empty body here, so the returned list is empty unless that method is overridden.
        internalFindDependencies(this.searchId, "", ret);
        return ret;
    }
    
    public final POType getPOType()
    {
        return (POType) POType.SavedSearch;
    }
    
    public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> l)
    {
    }
    
    public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
    {
        // Returns false without reading the update map.
        return false;
    }
    
    @Override
    public TWPropertyValidator getPropertyValidator(final String propertyName)
    {
        // Comparisons call equals on propertyName, so a null name throws NullPointerException
        // before any branch is tried.
        if (propertyName.equals("searchId")) {
            // Creates the validator once, binds it to this property name and to this object, and
            // returns the same instance on later calls.
            if (this.searchIdValidator == null) {
                this.searchIdValidator = new BigDecimalPropertyValidator();
                this.searchIdValidator.setPropertyName(propertyName);
                this.searchIdValidator.setModelObject(this);
            }
            return this.searchIdValidator;
        }
        if (propertyName.equals("name")) {
            if (this.nameValidator == null) {
                this.nameValidator = new StringPropertyValidator();
                this.nameValidator.setPropertyName(propertyName);
                this.nameValidator.setModelObject(this);
                // The name validator gets length 30 and the query validator gets length 4000; the
                // two numeric properties get no length setting.
                this.nameValidator.setLength(30);
            }
            return this.nameValidator;
        }
        if (propertyName.equals("query")) {
            if (this.queryValidator == null) {
                this.queryValidator = new StringPropertyValidator();
                this.queryValidator.setPropertyName(propertyName);
                this.queryValidator.setModelObject(this);
                this.queryValidator.setLength(4000);
            }
            return this.queryValidator;
        }
        if (propertyName.equals("userId")) {
            if (this.userIdValidator == null) {
                this.userIdValidator = new BigDecimalPropertyValidator();
                this.userIdValidator.setPropertyName(propertyName);
                this.userIdValidator.setModelObject(this);
            }
            return this.userIdValidator;
        }
        // Any name not listed above is passed to the superclass.
        return super.getPropertyValidator(propertyName);
    }
    
    @Override
    public Collection<String> getPropertyNames()
    {
        // The four names are appended to the collection returned by the superclass, so that
        // collection has to be mutable.
        final Collection<String> result = super.getPropertyNames();
        result.add("searchId");
        result.add("name");
        result.add("query");
        result.add("userId");
        return result;
    }
    
    @Override
    public Object getPropertyValue(final String propertyName)
    {
        if (propertyName.equals("searchId")) {
            return this.searchId;
        }
        if (propertyName.equals("name")) {
            return this.name;
        }
        if (propertyName.equals("query")) {
            return this.query;
        }
        if (propertyName.equals("userId")) {
            return this.userId;
        }
        return super.getPropertyValue(propertyName);
    }
    
    @Override
    public boolean setPropertyValue(final String propertyName, final Object propertyValue)
    {
        if (propertyName.equals("searchId")) {
            // Each value is cast to the property's type, so a wrongly typed value throws
            // ClassCastException, while null passes. Returning true signals that the name was
            // handled here.
            this.setSearchId((ID)propertyValue);
            return true;
        }
        if (propertyName.equals("name")) {
            this.setName((String)propertyValue);
            return true;
        }
        if (propertyName.equals("query")) {
            this.setQuery((String)propertyValue);
            return true;
        }
        if (propertyName.equals("userId")) {
            this.setUserId((BigDecimal)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }
    
    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaced with a fresh empty set rather than null, so every earlier modification flag is
        // dropped.
        this.changedProperties = CollectionsFactory.newHashSet();
    }
    
    @Override
    protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // The superclass is notified before this check, so listeners see every call. A property is
        // not marked only when both values are non-null and equal. For example, setting query from
        // "a" to "a" leaves it unmarked, but setting it from null to null marks it modified.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        this.setPropertyModified(propName, true);
    }
    
    protected void setPropertyModified(final String property, final boolean modified) {
        // The set is created lazily because it may still be null if no clear or change has
        // happened yet.
        if (this.changedProperties == null) {
            this.changedProperties = CollectionsFactory.newHashSet();
        }
        // Passing false removes the name, which lets a single property be unmarked without
        // clearing the others.
        if (modified) {
            this.changedProperties.add(property);
        }
        else {
            this.changedProperties.remove(property);
        }
    }
    
    public boolean isPropertyModified(final String property) {
        return this.changedProperties != null && this.changedProperties.contains(property);
    }
    
    @Override
    public void setRecordStateRecursively(final int newState)
    {
        super.setRecordStateRecursively(newState);
    }
    
    public ID<POType.SavedSearch> getSearchId() {
        return this.searchId;
    }
    
    public void setSearchId(final ID<POType.SavedSearch> newValue) {
        final ID<POType.SavedSearch> oldValue = this.searchId;
        this.searchId = newValue;
        this.firePropertyChange("searchId", oldValue, newValue);
    }
    
    public String getName() {
        return this.name;
    }
    
    @Override
    public void setName(final String newValue) {
        // The superclass receives the new name first, then the local field is updated and the
        // change is recorded.
        super.setName(newValue);
        final String oldValue = this.name;
        this.name = newValue;
        this.firePropertyChange("name", oldValue, newValue);
    }
    
    public String getQuery() {
        return this.query;
    }
    
    public void setQuery(final String newValue) {
        final String oldValue = this.query;
        this.query = newValue;
        this.firePropertyChange("query", oldValue, newValue);
    }
    
    public BigDecimal getUserId() {
        return this.userId;
    }
    
    public void setUserId(final BigDecimal newValue) {
        final BigDecimal oldValue = this.userId;
        this.userId = newValue;
        this.firePropertyChange("userId", oldValue, newValue);
    }
    
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        // Each entry shows the modified flag in parentheses, for example "name(true) = Weekly"
        // after setName("Weekly") on a fresh object.
        buf.append("searchId(" + this.isPropertyModified("searchId") + ") = " + this.searchId);
        buf.append(", name(" + this.isPropertyModified("name") + ") = " + this.name);
        buf.append(", query(" + this.isPropertyModified("query") + ") = " + this.query);
        buf.append(", userId(" + this.isPropertyModified("userId") + ") = " + this.userId);
        buf.append(", " + super.toString());
        return buf.toString();
    }
    
    @Override
    public void toXML(final Element root) {
        // The elements are written in a fixed order, the four fields first and then the superclass
        // content, so readers that depend on element order see the same layout every time.
        root.addContent(createElementWithContent("searchId", this.searchId));
        root.addContent(createElementWithContent("name", this.name));
        root.addContent(createElementWithContent("query", this.query));
        root.addContent(createElementWithContent("userId", this.userId));
        super.toXML(root);
    }
    
    public AbstractPO clonePO() throws AlraNoException {
        // searchId is not copied, so the clone keeps whatever id the SavedSearch constructor gives
        // it, and it shares the source's versioning context.
        final SavedSearch cloning = new SavedSearch();
        cloning.setVersioningContext(this.getVersioningContext());
        // These copies go through the normal setters, so they fire property changes and can mark
        // the properties as modified on the clone.
        cloning.setName(this.name);
        cloning.setQuery(this.query);
        cloning.setUserId(this.userId);
        // The record state is set after all the fields have been copied.
        cloning.setRecordState(1);
        return cloning;
    }
}
