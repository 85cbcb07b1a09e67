package com.alvilin.errors;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.RuntimeError;

import java.util.List;

public class RuntimeErrorUtils {

      /**
       * Loads the instance that owns the token, rebuilds its execution tree and returns the trace
       * of the node holding the token. A failed load surfaces as AlraNoException.
       */
      public static List<RuntimeError.TwTraceLine> traceForToken(BPDToken bpdToken) throws AlraNoException {
         BPDInstance instance = BPDInstanceDAO.loadBPDInstance(ID.get(POType.BPDInstance, bpdToken.getBpdInstanceId().getData() ) );
         BPDExecutionContext executionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
         // This assumes the token is present in the tree. If no node holds it, errNode is null and
         // the next line fails with NullPointerException.
         BPDExecutionTreeNode errNode = executionContext.getExecutionTree().findNodeHavingToken(bpdToken);
         return errNode.getTwTrace();

      }
}
