package com.alvilin.analysis.constraints;

import java.io.Serializable;

/**
 * Plain data describing a search constraint. A constraint factory turns it into a SearchConstraint
 * that can write itself as SQL.
 */
public interface SearchConstraintData extends Serializable {
}
