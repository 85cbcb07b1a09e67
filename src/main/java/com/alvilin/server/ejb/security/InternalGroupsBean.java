/*
 * Exposes the internal-group operations as an EJB session bean by forwarding each business call to
 * the InternalGroupsCore instance that the Registry supplies. Every business method opens an
 * instrumentation period named after the core method. It then wraps the core call in an anonymous
 * EjbCallExecutor, runs it through handleEjbCall and closes the period in a finally block. The
 * bean keeps no state of its own apart from the SessionContext the container sets, which goes to
 * EjbServerUtils on each call together with the shared logger.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class InternalGroupsBean implements SessionBean
{
   /**
    * Shared by every instance of the bean and passed to EjbServerUtils.handleEjbCall as the logger
    * for each call made through this class.
    */
   protected static final Category logger = Category.getInstance(InternalGroupsBean.class.getName());

   /**
    * Null until the container calls setSessionContext. handleEjbCall passes whatever is held here,
    * so a business method invoked before that point hands EjbServerUtils a null context.
    */
   protected SessionContext sessionContext = null;

   public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
   {
      this.sessionContext = sessionContext;
   }

   /**
    * Nothing is prepared at creation because the core is looked up afresh inside each executor, so
    * there is nothing to cache on the bean.
    */
   public void ejbCreate() throws CreateException
   {
   }

   /**
    * Nothing to release on removal, and likewise nothing to save or restore on passivation and
    * activation, because the only instance field is the container-managed session context.
    */
   public void ejbRemove() throws EJBException
   {
   }

   public void ejbActivate() throws EJBException, RemoteException
   {
   }

   public void ejbPassivate() throws EJBException, RemoteException
   {
   }

   /**
    * Single funnel for all business methods: the executor, this class's logger and the current
    * session context go to EjbServerUtils.handleEjbCall, and its return value is handed back to
    * the caller unchanged.
    */
   protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
   {
      return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
   }

   /**
    * The parameter is final because the anonymous executor below captures it; the same holds for
    * every parameter of the business methods in this class.
    */
   public com.alvilin.client.persistence.UserGroup createInternalGroup(final com.alvilin.client.persistence.UserGroup userGroup) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      // begin returns a handle for this period, and the finally block passes it to end, so the
      // period is closed whether the core call returns normally or throws.
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.createInternalGroup");
      try
      {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.client.persistence.UserGroup>()
         {
            public com.alvilin.client.persistence.UserGroup execute() throws Exception
            {
               // The core is fetched from the Registry inside execute, so the lookup itself runs
               // within handleEjbCall rather than before it. The group the core returns after
               // saving is what this method returns.
               return (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).createInternalGroup(userGroup);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   public com.alvilin.client.persistence.UserGroup updateInternalGroup(final com.alvilin.client.persistence.UserGroup userGroup) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.updateInternalGroup");
      try
      {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.client.persistence.UserGroup>()
         {
            public com.alvilin.client.persistence.UserGroup execute() throws Exception
            {
               // Returns the group exactly as the core hands it back after saving, which is the
               // same object the caller passed in.
               return (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).updateInternalGroup(userGroup);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   public void deleteInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> groupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.deleteInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).deleteInternalGroup(groupId);
               // EjbCallExecutor is generic in its result, so void operations declare Void and
               // return null, the only value that type allows.
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Calls the core's two-argument overload, which passes true for doCacheReset, so the
    * GroupMembers cache is reset after the membership row is inserted.
    */
   public void addUserToInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> userId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.addUserToInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).addUserToInternalGroup(userId, internalGroupId);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * doCacheReset is forwarded untouched; passing false makes the core skip the GroupMembers cache
    * reset after the insert.
    */
   public void addUserToInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> userId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId, final boolean doCacheReset) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      // Both addUserToInternalGroup overloads open their period under the same name, so their
      // timings are recorded under one label and cannot be told apart.
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.addUserToInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).addUserToInternalGroup(userId, internalGroupId, doCacheReset);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Goes to the core's two-argument overload, which always resets the GroupMembers cache after
    * deleting the membership row.
    */
   public void removeUserFromInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> userId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.removeUserFromInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).removeUserFromInternalGroup(userId, internalGroupId);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * With doCacheReset false the row is still deleted, but the GroupMembers cache keeps its
    * previous contents until some later call resets it.
    */
   public void removeUserFromInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> userId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId, final boolean doCacheReset) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.removeUserFromInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).removeUserFromInternalGroup(userId, internalGroupId, doCacheReset);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * The whole collection is forwarded in one core call, which hands it to
    * GroupCore.setGroupMembers; the core method itself makes no call to the cache manager.
    */
   public void setUserMembersForInternalGroup(final java.util.Collection<com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>> userIds, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.setUserMembersForInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).setUserMembersForInternalGroup(userIds, internalGroupId);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * The first ID is the member group and the second is the internal group receiving it; the
    * core's two-argument overload resets the GroupMembers cache afterwards.
    */
   public void addGroupToInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> groupId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.addGroupToInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).addGroupToInternalGroup(groupId, internalGroupId);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Same as the overload above except that the caller decides whether the GroupMembers cache is
    * reset after the insert.
    */
   public void addGroupToInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> groupId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId, final boolean doCacheReset) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.addGroupToInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).addGroupToInternalGroup(groupId, internalGroupId, doCacheReset);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Removes the member group from the internal group through the core's two-argument overload,
    * which always resets the GroupMembers cache.
    */
   public void removeGroupFromInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> groupId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.removeGroupFromInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).removeGroupFromInternalGroup(groupId, internalGroupId);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * doCacheReset reaches the core unchanged, so false leaves the GroupMembers cache untouched
    * after the row is deleted.
    */
   public void removeGroupFromInternalGroup(final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> groupId, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId, final boolean doCacheReset) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.removeGroupFromInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).removeGroupFromInternalGroup(groupId, internalGroupId, doCacheReset);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * The finally block still ends the instrumentation period if the core call throws.
    */
   public void setGroupMembersForInternalGroup(final java.util.Collection<com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>> groupIds, final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup> internalGroupId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException
   {
      final int _period = CommonServerInstrumentations.ejbCall.begin("InternalGroupsCore.setGroupMembersForInternalGroup");
      try
      {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               (Registry.getInstance().getEjbCore(InternalGroupsCore.class, InternalGroupsDelegate.class)).setGroupMembersForInternalGroup(groupIds, internalGroupId);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }
}
