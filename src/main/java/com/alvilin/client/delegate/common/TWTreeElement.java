/*
 * Serves as the base tree node for stored elements of one POType, holding identity (element id,
 * versioning context, version ids, GUID), descriptive data, validation errors, tags, last-modified
 * details and blueprint subscription details. Identity drives equality: two elements match when
 * their ids and versioning contexts match and their types are the same instance, and the hash
 * comes from the id alone. getValue maps fixed property names to these fields, and subclasses
 * extend it with their own keys. Tags start as an immutable empty list and become a mutable list
 * only when a tag is added.
 */
package com.alvilin.client.delegate.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.BlueprintSubscription;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.POType.WithUUID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TWTreeElement <T extends POType<T>> implements TWTreeNode<T>, Serializable {
    private static final long serialVersionUID = 1833894454405550850L;

    /**
     * Builds a placeholder element of the given type with a fixed id and only a name: no version
     * ids, description or GUID, and an empty, read-only error set.
     */
    public static <T extends WithUUID<T> > TWTreeElement<T> createFakeElement(T type, String name) {
        // The versioning context is null here; equals treats two null contexts as equal.
        return new TWTreeElement<T>(null,ID.get(type, "46ab33d6-3cf8-4cd3-bb72-8258fbc340c6"), null, null, name, null, null, Collections.<ValidationError>emptySet());
    }

    private String name;
    private ID<T> elementId;
    private String guid;
    private String description;
    /**
     * Starts as the shared immutable empty list. addTag swaps in a mutable list before adding to
     * an empty one, and getTags hands out only a read-only view.
     */
    private List<String> tags = Collections.emptyList();
    private VersioningContext versioningContext;
    /**
     * Only the three-argument constructor keeps this mutable, sorted default. The longer
     * constructors replace it with a read-only view of the set passed in, and setValidationErrors
     * stores whatever it is given.
     */
    private Set<ValidationError> validationErrors = CollectionsFactory.newTreeSet();
    private TWUUID versionId;
    private TWUUID versionSummaryId;
    private Timestamp lastModified;
    private ID<User> lastModifiedBy;
    private ID<BlueprintSubscription> blueprintSubscriptionId;
    private String blueprintSubscriptionName;

    /**
     * Minimal form that leaves the version ids, description, GUID and last-modified data null and
     * the validation set empty, so isValid returns true.
     */
    public TWTreeElement(VersioningContext versioningContext, ID<T> elementId, String name)
    {
        this.versioningContext = versioningContext;
        this.elementId =  elementId;
        this.name = name;
    }

    public TWTreeElement(VersioningContext versioningContext, ID<T> elementId, TWUUID versionId,
            TWUUID versionSummaryId, String name, String description, String guid,
            Set<ValidationError> validationErrors)
    {
        this.versioningContext = versioningContext;
        this.elementId =  elementId;
        this.versionId = versionId;
        this.versionSummaryId = versionSummaryId;
        this.name = name;
        this.description = description;
        this.guid = guid;
        // Wraps the caller's set in a read-only view, so callers of getValidationErrors cannot
        // alter it, although changes the caller makes to the original set still show. A null set
        // throws NullPointerException here.
        this.validationErrors = Collections.unmodifiableSet(validationErrors);
    }

    public TWTreeElement(VersioningContext versioningContext, ID<T> elementId, TWUUID uuid,
            TWUUID versionSummaryId, String name, String description,
            String guid, Set<ValidationError> validationErrors, Timestamp lastModified,
            ID<User> lastModifiedBy) {
        this(versioningContext, elementId, uuid, versionSummaryId, name, description, guid, validationErrors);
        this.lastModified = lastModified;
        this.lastModifiedBy = lastModifiedBy;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public ID<T> getId() {
        return elementId;
    }

    @Override
    public String toString() {
        // Goes through getExternalTypeName, so it throws when the type has no external name.
        return "type=" + getExternalTypeName() + ", elementId = " + elementId + ", name = " + name;
    }

    @Override
    public POType<T> getElementType() {
        // Reads the type from the id, so this method, hashCode and the type-name lookups all need
        // a non-null id.
        return elementId.getType();
    }

    /**
     * Throws instead of returning null when the element type defines no export name, so callers
     * always get a non-null string.
     */
    public String getExportImportType() {
        final String result = getElementType().getExportName();
        if (result == null)
        {
            throw new RuntimeException("Undefined exportImportType for element type = " + getElementType());
        }
        return result;
    }

    public String getExternalTypeName() {
        // Follows the same contract as getExportImportType, but uses the external type name.
        final String result = elementId.getType().getExternalTypeName();
        if (result == null)
        {
            throw new RuntimeException("Undefined externalName for element type = " + getElementType());
        }
        return result;
    }

    /**
     * Note: This method can be overriden for elements which GUID really matters
     *
     * @return GUID string of the element or NULL if not supported
     */
    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public Set<ValidationError> getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(Set<ValidationError> validationErrors)
    {
        this.validationErrors = validationErrors;
    }

    public boolean isValid()
    {
        return validationErrors.isEmpty();
    }

    /**
     * Resolves a fixed property name to its getter and returns null for any other name, including
     * null. Because equals is called on each literal, a null argument does not throw. The type key
     * can throw, as getExternalTypeName does. Subclasses check their own keys and then fall back
     * here.
     */
    public Object getValue(String property)
    {
        if ("name".equals(property)) {
            return getName();
        }
        else if ("id".equals(property)) {
            return getId();
        }
        else if ("type".equals(property)) {
            return getExternalTypeName();
        }
        else if ("description".equals(property)) {
            return getDescription();
        }
        else if ("guid".equals(property)) {
            return getGuid();
        }
        else if ("displayName".equals(property)) {
            return getDisplayName();
        }
        else if ("validationErrors".equals(property)) {
            return getValidationErrors();
        }
        else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
       // Accepts any TWTreeElement subclass, so a subclass instance can equal a base instance that
       // has the same type, id and context.
       if (obj instanceof TWTreeElement) {
            TWTreeElement ele = (TWTreeElement) obj;
            // Types are compared by reference; null versioning contexts are equal only to each other.
            return getElementType()== ele.getElementType() && getId().equals(ele.getId())
                    && (getVersioningContext() == null ? ele.getVersioningContext() == null
                            : getVersioningContext().equals(ele.getVersioningContext()));
       } else {
        return false;
       }
    }

    @Override
    public int hashCode() {
        // Uses only the id, which stays consistent with equals because equal elements must have
        // equal ids.
        return elementId.hashCode();
    }

    @Override
    public List<String> getTags() {
        return Collections.unmodifiableList(tags);
    }

    /**
     * Removes every tag that matches case-insensitively, not just the first. On the initial
     * immutable empty list the iterator yields nothing, so remove is never reached.
     */
    @Override
    public void removeTag(final String tag) {
        for (final Iterator<String> it = tags.iterator(); it.hasNext(); ) {
            final String t = it.next();
            if (t.equalsIgnoreCase(tag)) {
                it.remove();
            }
        }
    }

    /**
     * Case-insensitive duplicates are dropped, so adding Urgent after urgent leaves one entry. An
     * empty list is always replaced by a new mutable one before adding, which covers both the
     * initial immutable list and a list that removeTag has emptied.
     */
    @Override
    public void addTag(final String tag) {
        if (tags.isEmpty()) {
            tags = CollectionsFactory.newArrayList();
        } else {
            for (final String t : tags) {
                if (t.equalsIgnoreCase(tag)) {
                    return; // already added, ignore
                }
            }
        }
        tags.add(tag);
    }

    /**
     * Matches case-insensitively, in the same way as addTag and removeTag.
     */
    @Override
    public boolean hasTag(final String tag) {
        for (final String t : tags) {
            if (t.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    public ID<BlueprintSubscription> getBlueprintSubscriptionId() {
        return blueprintSubscriptionId;
    }

    public void setBlueprintSubscriptionId(ID<BlueprintSubscription> blueprintSubscriptionId) {
        this.blueprintSubscriptionId = blueprintSubscriptionId;
    }

    public String getBlueprintSubscriptionName() {
        return blueprintSubscriptionName;
    }

    public void setBlueprintSubscriptionName(String blueprintSubscriptionName) {
        this.blueprintSubscriptionName = blueprintSubscriptionName;
    }
    
    @Override
    public VersioningContext getVersioningContext()
    {
        return versioningContext;
    }
    
    public void setVersioningContext(VersioningContext versioningContext)
    {
        this.versioningContext = versioningContext;
    }

    @Override
    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID versionId)
    {
        this.versionId = versionId;
    }
    
    public TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    public void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp lastModified)
    {
        this.lastModified = lastModified;
    }

    public ID<User> getLastModifiedBy()
    {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(ID<User> lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * Orders elements by name, ignoring case; both elements must have non-null names, or compare
     * throws NullPointerException.
     */
    public static final Comparator<TWTreeElement> caseInsensitveNameComparator = new Comparator<TWTreeElement>() {

        @Override
        public int compare(TWTreeElement o1, TWTreeElement o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }

    };

}
