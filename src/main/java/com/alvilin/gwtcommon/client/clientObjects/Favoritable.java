/*
 * Contract for serializable objects with an id and a settable favorite flag.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;

public interface Favoritable extends Serializable {

   public String getId();

   public boolean isFavorite();

   public void setFavorite(boolean favorite);
}
