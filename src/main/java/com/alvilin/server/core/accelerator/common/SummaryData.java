/*
 * Holder with public fields for rows, total and overdue counts, a folder name and a start record.
 */
package com.alvilin.server.core.accelerator.common;

import java.util.ArrayList;

public class SummaryData
{
    public ArrayList rows = null;
    public int total = 0;
    public int totalOverDue = 0;
    public String folderName = null;
    public int startRecord = 0;
}
