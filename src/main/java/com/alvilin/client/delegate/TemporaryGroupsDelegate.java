/*
 * Declares a delegate that creates a temporary UserGroup from a group and a member list, and
 * deletes one by its typed ID. The annotation names the EJB_TEMPORARY_GROUPS JNDI constant and a
 * remote interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.List;

@DelegateBean(jndiConstant = "EJB_TEMPORARY_GROUPS", remoteInterfaceName = "com.alvilin.server.ejb.security.TemporaryGroups")
public interface TemporaryGroupsDelegate extends AbstractDelegate {

    /**
     * Members are a List<Object>, so their types are not checked at compile time.
     */
    UserGroup createTemporaryGroup(UserGroup g, List<Object> members) throws AlraNoException;

	void deleteTemporaryGroup(ID<POType.UserGroup> group) throws AlraNoException;
}
