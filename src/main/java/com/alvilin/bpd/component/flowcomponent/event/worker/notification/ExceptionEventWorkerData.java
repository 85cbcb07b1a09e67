/*
 * Worker data for exception events that holds no state and only fulfils the
 * BPDFlowComponentWorkerData interface.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker.notification;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;

public class ExceptionEventWorkerData implements BPDFlowComponentWorkerData
{
  /* No-op implementation; holds no data. */
}
