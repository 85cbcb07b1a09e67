/*
 * Tree element for a managed asset that passes the common identity, version, validation and
 * modification data to TWTreeElement and adds one asset type. The type is resolved once, in the
 * constructor, from a string code through ManagedAsset.getAssetTypeForString.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.sql.Timestamp;
import java.util.Set;

public class AssetTreeElement extends TWTreeElement<POType.ManagedAsset>
{
	public static final String ATTR_ASSET_TYPE_CODE = "assetTypeCode";

	private ManagedAsset.AssetType assetType = null;

	public AssetTreeElement(VersioningContext versioningContext, ID<POType.ManagedAsset> elementId, TWUUID launchedVersion,
				TWUUID currentVersion, String name, String documentation, String guid, String assetTypeCode,
				Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy) {
		super(versioningContext, elementId, launchedVersion, currentVersion, name, documentation, guid,
				validationErrors, lastModified, lastModifiedBy);
		// Only the resolved type is kept. The raw assetTypeCode string is not stored, so later
		// readers see just what getAssetType returns.
		assetType = ManagedAsset.getAssetTypeForString(assetTypeCode);
	}

	public ManagedAsset.AssetType getAssetType()
	{
		return assetType;
	}
}
