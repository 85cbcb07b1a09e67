/*
 * Report-owned variable with no behaviour of its own; both constructors hand off to the generated
 * superclass, and one of them attaches the parent Report.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReportVariableAutoGen;

public class ReportVariable extends ReportVariableAutoGen
{
    public ReportVariable()
    {
    }

    public ReportVariable(Report r)
    {
        super(r);
    }
}
