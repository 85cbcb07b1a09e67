/*
 * Base for monitors whose model is an immutable snapshot held in an atomic reference. The snapshot
 * is swapped whole on each change, so a reader sees one state or the next. The class also has a
 * two-step teardown hook.
 */
package com.alvilin.server.processmonitor.mon;

import com.alvilin.server.processmonitor.data.ExecutionUnit;
import com.alvilin.server.processmonitor.util.Destroyable;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ExecutionUnitMon<M extends ExecutionUnit> implements Destroyable {

    protected AtomicReference<M> model = new AtomicReference<M>(); // current model

    protected ExecutionUnitMon() {
    }

    public M getModel() {
        return model.get();
    }

    /**
     * Children are cleared before the monitor's own cleanup. Both hooks do nothing unless a
     * subclass overrides them.
     */
    public void destroy() {
        destroyChildren();
        destroyImpl();
    }

    protected void destroyImpl() {
    }

    protected void destroyChildren() {
    }

}
