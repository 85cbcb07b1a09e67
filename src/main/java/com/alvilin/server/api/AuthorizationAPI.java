package com.alvilin.server.api;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

/**
 * Permission checks used before search, view, reassignment and process-help operations; each
 * answers for the calling user and signals lookup failures by AlraNoException.
 */
public interface AuthorizationAPI
{
    public boolean canSearchOnUser(BigDecimal userId) throws AlraNoException;
    public boolean canSearchOnRole(BigDecimal roleId) throws AlraNoException;
    public boolean canViewInstance(BigDecimal instanceId, BigDecimal fromUserId) throws AlraNoException;
    public boolean canViewTask(BigDecimal instanceId, BigDecimal fromUserId) throws AlraNoException;
    public boolean canReassignToUser(BigDecimal taskId, BigDecimal toUserId) throws AlraNoException;
    public boolean canReassignToRole(BigDecimal taskId, BigDecimal toRoleId) throws AlraNoException;
    public boolean processHelp_canView(BigDecimal processHelpId) throws AlraNoException;
    public boolean processHelp_canEdit(BigDecimal processHelpId) throws AlraNoException;
}
