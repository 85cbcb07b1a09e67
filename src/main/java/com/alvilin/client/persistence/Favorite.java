/*
 * Favorite whose setItem stores the reference, the reference's type, and its target id converted
 * with ID.getTWUUID, so the three fields stay consistent.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.FavoriteAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;

public class Favorite extends FavoriteAutoGen
{
   public void setItem(Reference ref)
   {
      setItemRef(ref);
      setItemType(ref.getType());
      setItemId(ID.getTWUUID(Reference.getTargetId(ref)));
   }
}
