/*
 * Declares the three operations a pluggable accelerator must provide: closing a task for a user,
 * deleting a task for a user, and running housekeeping by a numeric mode.
 */
package com.alvilin.server.core.accelerator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.accelerator.common.AcceleratorException;

import java.math.BigDecimal;

public interface Accelerator
{
    public void closeTask(BigDecimal userId, BigDecimal taskId) throws AlraNoException,AcceleratorException;
    public void deleteTask(BigDecimal userId, BigDecimal taskId) throws AlraNoException,AcceleratorException;
    public void doHouseKeeping(int mode) throws AlraNoException,AcceleratorException;
}
