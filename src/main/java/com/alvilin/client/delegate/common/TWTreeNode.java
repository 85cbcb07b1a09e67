/*
 * Declares what every tree node offers: its typed id and element type, a name and display name,
 * tag queries and edits whose matching rules are left to implementers, and its versioning context
 * and version id.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.util.List;

public interface TWTreeNode<T extends POType<T>> {

    ID<T> getId();

    POType<T> getElementType();

    String getName();

    String getDisplayName();

    List<String> getTags();

    void removeTag(String tag);

    void addTag(String tag);

    boolean hasTag(String tag);

    VersioningContext getVersioningContext();

    TWUUID getVersionId();
}
