/*
 * This predicate's result is simply the favorite's enabled flag. ExposedItemFilter applies the
 * same check before its type and startability tests.
 */
package com.alvilin.webapi;

import com.gartaro.langutil.templates.UnaryPredicate;

import java.io.Serializable;

/**
 * Implementation of UnaryPredicate that accepts only enabled favorites
 *
 */
public class UnaryPredicateImpl implements UnaryPredicate<com.alvilin.client.persistence.Favorite>, Serializable {
    @Override
    public boolean execute(com.alvilin.client.persistence.Favorite fav) {
        if (!fav.getEnabled()) {
            return false;
        }
        return true;
    }
}
