package com.alvilin.bpd.component.flowcomponent.common.worker;

import java.io.Serializable;

/**
 * The WorkerData interface is just a tagging interface. The different implementations of flow components 
 * have to provide their own implementation of the WorkerData
 */
public interface BPDFlowComponentWorkerData extends Serializable {
}
