/*
 * Keeps two Vectors, labels and data, created per instance; the getters return the live Vectors,
 * so callers fill them in place.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.util.Vector;

public class CreateManualReportData implements Serializable
{
    private Vector labels = new Vector();
    private Vector data = new Vector();

    public Vector getData()
    {
        return data;
    }

    public Vector getLabels()
    {
        return labels;
    }
}
