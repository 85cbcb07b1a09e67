package com.alvilin.data.query;

import java.io.Serializable;

/**
 * A value term of a search query: a property of the searched object, a constant, or a business
 * data variable. Implementations are immutable and define equals and hashCode, because the query
 * builder keeps the expressions already sorted on in a set.
 */
public interface Expression extends Serializable
{
}
