/*
 * Holds one service definition parsed from the listener's XML configuration: the handler class
 * name, its parameter and constant maps, and the pass and fail response texts. Any part not
 * configured stays null.
 */
package com.alvilin.servlet.eventmgr.httplistener;

import java.io.Serializable;
import java.util.HashMap;

public class Service implements Serializable {

    public String className = null;
    public HashMap parameters = null;
    public HashMap constants = null;
    public String pass = null;
    public String fail = null;

    public String toString() {
        return "Class = " + className + " parameters = " + parameters
                + " constants = " + constants + " pass response = " + pass
                + " fail response = " + fail;
    }
}
