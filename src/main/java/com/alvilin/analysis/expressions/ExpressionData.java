package com.alvilin.analysis.expressions;

import java.io.Serializable;

/**
 * Plain data describing one operand of a search constraint. An ExpressionFactory turns it into an
 * Expression that can write itself as SQL.
 */
public interface ExpressionData extends Serializable {
}
