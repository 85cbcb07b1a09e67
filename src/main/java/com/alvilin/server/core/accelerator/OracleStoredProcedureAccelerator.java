/*
 * Subclass that inherits every stored-procedure call from StoredProcedureAccelerator unchanged,
 * declaring only its own logger and a no-argument constructor.
 */
package com.alvilin.server.core.accelerator;

import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class OracleStoredProcedureAccelerator extends StoredProcedureAccelerator {

    private static final Category logCat = Logger.getLogger(OracleStoredProcedureAccelerator.class.getName());
    public OracleStoredProcedureAccelerator() throws AlraNoException {
    }
	
	
}
