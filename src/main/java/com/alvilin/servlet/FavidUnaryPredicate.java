package com.alvilin.servlet;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * Keeps only the favorite whose id is the given zFavId request value. It is sent to the runtime
 * services, so it is Serializable.
 */
public class FavidUnaryPredicate implements UnaryPredicate<Favorite>, Serializable {
    private static final long serialVersionUID = 1L;

    private final ID<POType.Favorite> favoriteId;

    /**
     * @param favId the favorite's numeric id as text; a non-numeric value throws
     *        NumberFormatException, a null or empty one matches nothing.
     */
    public FavidUnaryPredicate(String favId) {
        // Surrounding whitespace is removed before the id is built, so " 42 " and "42" select the
        // same favorite.
        this.favoriteId = ID.get(POType.Favorite, favId == null ? null : favId.trim());
    }

    public boolean execute(Favorite favorite) {
        // A null id or a null favorite gives false instead of throwing, so the predicate can be
        // run over any list of favorites.
        return favoriteId != null && favorite != null && favoriteId.equals(favorite.getId());
    }
}
