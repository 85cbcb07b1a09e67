/*
 * Contract for objects owned by a Report that expose that owning report and their own name.
 */
package com.alvilin.client.persistence;

public interface ReportSubObject
{
    public Report getParent();
    public String getName();
}
