/*
 * Restricts a query to rows whose t.system_functional_task_id is one of a list of numeric instance
 * ids.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.IExpressionFactory;
import com.alvilin.analysis.expressions.RawSqlExpressionData;
import com.alvilin.utility.db.QueryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BpdInstanceConstraint extends BpdInstanceConstraintData implements SearchConstraint {
   public BpdInstanceConstraint(BpdInstanceConstraintData constraintData) {
      this(constraintData.getInstanceIds());
   }

   public BpdInstanceConstraint(List instanceIds) {
      super(instanceIds);
   }

   /**
    * Each id must be a Number, or the cast throws ClassCastException, and a null id throws
    * NullPointerException. The ids become strings so QueryUtil.literalGroup can build the
    * right-hand group. Both sides are passed as RawSqlExpressionData, giving the form "column IN
    * group".
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      List instanceIdStrings = new ArrayList(instanceIds.size());
      for (Iterator it = instanceIds.iterator(); it.hasNext();) {
         Number instanceId = (Number) it.next();
         instanceIdStrings.add(instanceId.toString());
      }
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query,
              new RawSqlExpressionData("t.system_functional_task_id"), " IN ",
              new RawSqlExpressionData(QueryUtil.literalGroup(instanceIdStrings, Number.class)), cFactory, eFactory);
   }
}
