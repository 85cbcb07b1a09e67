/*
 * Favorite record that adds an itemId held only in memory next to the generated properties. The
 * item can be an object of any type that carries a UUID.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserFavoriteAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class UserFavorite extends UserFavoriteAutoGen
{
  private ID<? extends POType.WithUUID> itemId; 

  public ID<? extends POType.WithUUID> getItemId()
  {
    return itemId;
  }

  public void setItemId(ID< ? extends POType.WithUUID> itemId)
  {
    // Transient property
    this.itemId = itemId;
  }

}
