package com.alvilin.data.query;

import java.io.Serializable;

/**
 * A condition of a search query that the query builder turns into a piece of the WHERE clause.
 */
public interface Constraint extends Serializable
{
}
