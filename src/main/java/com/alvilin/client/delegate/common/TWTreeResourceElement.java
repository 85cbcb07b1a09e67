/*
 * Tree element for a layout resource that adds a resourceType string to the common tree element
 * data. The string can be replaced after construction and is exposed through getValue under the
 * name resourceType.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.sql.Timestamp;
import java.util.Set;

public class TWTreeResourceElement extends TWTreeElement<POType.Layout>
{
	private static final long serialVersionUID = 1L;
	private String resourceType = null;

	public TWTreeResourceElement(VersioningContext context, ID<POType.Layout> elementId, TWUUID versionId, TWUUID versionSummaryId, String name, String description, String guid, String type, Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy) {
		super(context, elementId, versionId, versionSummaryId, name, description, guid, validationErrors, lastModified, lastModifiedBy);
		resourceType = type;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * property must not be null; resourceType is answered from the field, and any other name is
	 * passed to the superclass.
	 */
	public Object getValue(String property){
		if(property.equals("resourceType")) {
			return this.getResourceType();
		}

		return super.getValue(property);
	}

}
