/*
 * Checks whether a reference points at an element that is present. The reference is resolved in a
 * versioning context, then looked up among the tree elements for that resolved context and type.
 */
package com.alvilin.client.persistence.common.versioning;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.Registry;

import java.util.Map;

public class ReferenceFixerHelper {
	    /**
	     * The lookup is fetched from the registry once, when the class is initialized.
	     */
	    private static ContextAndTypeTreeElementsLookup elementsLookup =
	            Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);

		    public static <T extends POType<T>> boolean resolvesToExistingObject(VersioningContext srcContext, Reference<T> ref)
    {
        ResolvedID<T> rid = Reference.resolveQuietly(srcContext, ref);
        // If the reference cannot be resolved, the result is false. Otherwise the elements are
        // keyed by the resolved context and the id's type, and the result is true only if that map
        // holds the resolved id.
        return rid != null &&
               (elementsLookup.lookup(new Pair(rid.getVersioningContext(), rid.getId().getType())))
                        .containsKey(rid.getId());
    }
}
