package com.alvilin.simulation.bpd;

/**
 * Represents whatever extra status should be derived from the result of running a flow object that
 * would otherwise need to be parsed.  This could contain data such as the condition of a flow/gateway.
 *
 */
public interface SimBPDWorkerResult {
}
