/*
 * Resolves expression data into expressions and supplies the source system name.
 */
package com.alvilin.analysis.expressions;

public interface IExpressionFactory {
    Expression resolveExpressionData(ExpressionData data);

    String getFromSystemName();
}
