/*
 * Shared string-building steps for the constraint renderers: resolving expression data through the
 * expression factory, joining a constraint list with a separator inside parentheses, and writing
 * two expressions around an operator.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.Expression;
import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;
import com.alvilin.utility.db.QueryUtil;

import java.util.Iterator;
import java.util.List;

class ConstraintHelper {
   private ConstraintHelper() {}

   /**
    * Null expression data is never resolved; it is handed to QueryUtil.appendLiteral instead, so
    * eFactory is never called with null.
    */
   static void appendExpression(StringBuilder query, ExpressionData exprData, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      if (exprData == null) {
         QueryUtil.appendLiteral(query, null, null);
      } else {
         Expression expr = eFactory.resolveExpressionData(exprData);
         expr.appendToQuery(query, cFactory, eFactory);
      }
   }

   /**
    * Add a list of constraints to a query; an outer pair of parentheses is added
    * to the query.
    */
   protected static void appendConstraintsToQuery(List constraints, StringBuilder query, String constraintSeparator, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      // A null or empty list writes nothing, not even parentheses. Example: constraints a, b, c
      // with " AND " give "(a AND b AND c)", because the separator is added only when another
      // element follows.
      if (constraints != null && !constraints.isEmpty()) {
         query.append('(');
         for (Iterator it=constraints.iterator(); it.hasNext(); ) {
            SearchConstraintData constraintData = (SearchConstraintData) it.next();
            SearchConstraint constraint = cFactory.resolveConstraintData(constraintData);
            constraint.appendToQuery(query, cFactory, eFactory);
            if (it.hasNext()) {
               query.append(constraintSeparator);
            }
         }
         query.append(')');
      }
   }

   /**
    * The operator is written verbatim, so callers include its surrounding spaces, and neither
    * operand gets parentheses.
    */
   public static void appendSimpleBinaryConstraintToQuery(StringBuilder query, ExpressionData left, String operator, ExpressionData right, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      appendExpression(query, left, cFactory, eFactory);
      query.append(operator);
      appendExpression(query, right, cFactory, eFactory);
   }
}
