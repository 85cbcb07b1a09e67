package com.alvilin.component.common.worker;

import java.io.Serializable;

/**
 * A marker class for all worker data objects.  Data objects that
 * are used to pass data between from the process server to the activity
 * and back and vise versa need to implement at least java.io.Serializable.  This
 * class is a convenience for marking the obejcts.
 *
 */
public class WorkerData implements Serializable {

}
