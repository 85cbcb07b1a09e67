package com.alvilin.server.ejb.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.runtime.BPDIdentifiable;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintConstants;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.Map;

/**
 * Server-only (ejb) utilities
 */
public class BlueprintUtils
{
    /**
     * Gives null both when the key is absent and when it maps to null.
     */
    public static String getBlueprintMetadata(VersioningContext context, ID poId, final String name) throws AlraNoException
    {
        Map<String, String> metadata = getBlueprintMetadata(context, poId);
        if (metadata.containsKey(name))
        {
            return metadata.get(name);
        }
        return null;
    }

    /**
     * Reads the PO's "blueprint" metadata inside a versioned read context. A PO with no such
     * metadata yields an empty map, never null.
     */
    private static Map<String, String> getBlueprintMetadata(VersioningContext context, final ID id) throws AlraNoException
    {
        return VersionedAccess.get().readAccess(context, new AlraNoCallable<Map<String, String>, AlraNoException>()
        {
            public Map<String, String> call() throws AlraNoException
            {
                String xml = VersionedAccess.get().getThreadSnapshotContext().getPOMetadata(id, "blueprint");
                if (xml != null)
                {
                    return MetadataUtils.decodeAttributes(xml);
                }
                return CollectionsFactory.newHashMap();
            }
        });
    }

    /**
     * Get the Blueprint Id for this BpmElement. Note that if the BpmElement has no Blueprint Id,
     * one will be generated from the BpmElement's Bpmn2Id.
     * @param bpdObj
     */
    public static String getBlueprintId(BPDBeanPropertiesWithIdImpl bpdObj)
    {
        return getBlueprintMetadata(bpdObj, BlueprintConstants.METADATA_BLUEPRINT_ID);
    }

    /**
     * Get the Blueprint metadata for this BpmElement. Note that if the BpmElement has no Blueprint metadata,
     * one will be generated from the BpmElement's Bpmn2Id.
     * @param bpdObj
     * @param name
     */
    public static String getBlueprintMetadata(BPDBeanPropertiesWithIdImpl bpdObj, final String name)
    {
        String metadata = bpdObj.getMetadata(name);
        if (metadata == null)
        {
            // get a new blueprint id
            metadata = generateNewBlueprintId(bpdObj);
        }
        return metadata;
    }

    /**
     * The id is not stored on the object, so each call for an object with no metadata builds the
     * same string again. For BPMN object id "abc" the result is "${abc}".
     */
    private static String generateNewBlueprintId(BPDIdentifiable bpdObj)
    {
        // Use BPMN element id wrapped in "${...}".
        return "${" + bpdObj.getBpmnId().getObjectId() + "}";
    }
}
