/*
 * Exposes participant group operations as an EJB session bean by handing each call to the
 * ParticipantGroupsCore instance fetched from the Registry. Every business method has the same
 * shape. It opens an ejbCall instrumentation period named after the core method, and wraps the
 * core call in an anonymous EjbCallExecutor. It runs that executor through handleEjbCall with this
 * bean's logger and session context, then closes the period in a finally block. The bean keeps no
 * state of its own apart from the session context the container supplies through
 * setSessionContext, which handleEjbCall reads on every call.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.ParticipantGroupsDelegate;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Session bean that forwards participant group operations to ParticipantGroupsCore.
 */
public class ParticipantGroupsBean implements SessionBean
{
  /**
   * Shared by all instances and handed to EjbServerUtils.handleEjbCall on every call, so anything
   * logged around the wrapped core calls goes under this bean's class name.
   */
  protected static final Category logger = Category.getInstance(ParticipantGroupsBean.class.getName());
  
  /**
   * Stays null until the container calls setSessionContext; the EJB contract has that happen
   * before any business method, so handleEjbCall can read it.
   */
  protected SessionContext sessionContext = null;

  /**
   * @see javax.ejb.SessionBean#ejbRemove()
   */
  public void ejbRemove()
    throws EJBException
  {
  }


  /**
   * Default constructor
   */
  public ParticipantGroupsBean()
  {
  }

  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#listParticipantGroups(com.alvilin.client.persistence.common.versioning.VersioningContext)
   */
  public List<ParticipantGroup> listParticipantGroups(final VersioningContext rootVersioningContext) throws RemoteException, 
      AlraNoException
  {
    // The int returned by begin identifies this timed period and must be passed back to end; the
    // label names the core method rather than this bean, so timings line up with the core
    // operation.
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.listParticipantGroups");
    // Opened after begin so the finally block closes the period whether the core call returns
    // normally or throws.
    try {
      // The anonymous executor defers the core call so that handleEjbCall controls how it runs and
      // how its exceptions are logged; the method parameters are final because the anonymous class
      // captures them.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<ParticipantGroup>>()
      {
        public List<ParticipantGroup> execute()
          throws Exception
        {
          // The core is looked up from the Registry on each call, keyed by the core class and its
          // delegate interface, rather than cached in a field of this bean.
          return (Registry.getInstance()
                    .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                        .listParticipantGroups(rootVersioningContext);
        }
      });
    } finally {
      // Runs even when handleEjbCall throws, so no instrumentation period is left open.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
    
  }
  
  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#resolveAddress(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.Reference)
   */
  public Address resolveAddress(final VersioningContext rootVersioningContext, 
                                final Reference<POType.Participant> participantRef) throws RemoteException, 
      AlraNoException
  {
    // Same begin, try and finally timing pattern as listParticipantGroups, labelled with the
    // resolveAddress core method.
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.resolveAddress");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Address>()
      {
        public Address execute()
          throws Exception
        {
          // The versioning context and participant reference go to the core unchanged, and the
          // Address it produces is returned as is.
          return (Registry.getInstance()
                    .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                      .resolveAddress(rootVersioningContext, participantRef);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
    
  }

  /** 
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#createParticipantGroups(com.alvilin.client.persistence.common.versioning.VersioningContext) 
   */
  public void createParticipantGroups(final VersioningContext rootVersioningContext)
    throws RemoteException, AlraNoException
  {
    // Note the plural name: this forwards createParticipantGroups, which takes only the versioning
    // context, not the single-participant createParticipantGroup below.
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.createParticipantGroups");
    try {
      // The result of handleEjbCall is discarded here because the executor is typed Void.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
            .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
              .createParticipantGroups(rootVersioningContext);
          
          // Void has no instances, so null is the only value the executor can return to satisfy
          // its generic type.
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#createParticipantGroup(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.Reference)
   */
  public UserGroup createParticipantGroup(final VersioningContext rootVersioningContext, 
                                          final Reference<POType.Participant> participantRef)
    throws RemoteException, AlraNoException
  {
    // Timing label for createParticipantGroup, the single-participant variant whose UserGroup
    // result is returned to the caller.
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.createParticipantGroup");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<UserGroup>()
      {
        public UserGroup execute()
          throws Exception
        {
          // The UserGroup from the core flows back out through handleEjbCall's type parameter to
          // the caller.
          return (Registry.getInstance()
                    .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                      .createParticipantGroup(rootVersioningContext, participantRef);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#updateTipParticipantGroup(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.Participant)
   */
  public void updateTipParticipantGroup(final VersioningContext rootVersioningContext, 
                                       final Participant participant) throws RemoteException,
      AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.updateTipParticipantGroup");
    try {
      // Takes a full Participant object rather than a Reference, unlike the other
      // participant-based methods in this bean, and passes it through unchanged.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                          .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
              .updateTipParticipantGroup(rootVersioningContext, participant);
          
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#updateParticipantGroupMembership(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.Reference)
   */
  public void updateParticipantGroupMembership(final VersioningContext rootVersioningContext,
      final Reference<POType.Participant> participantRef)
    throws RemoteException, AlraNoException
  {
    // Same wrapping as the other void operations, with only the label and core method differing,
    // so any change to the pattern has to be repeated in each method.
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.updateParticipantGroupMembership");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                          .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                            .updateParticipantGroupMembership(rootVersioningContext, participantRef);
          
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#clearParticipantGroupMembership(com.alvilin.client.persistence.UserGroup)
   */
  public void clearParticipantGroupMembership(final UserGroup userGroup)
    throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.clearParticipantGroupMembership");
    try {
      // The only operation in this bean without a versioning context; just the UserGroup is
      // forwarded to the core.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                            .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                            .clearParticipantGroupMembership(userGroup);
          
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /** 
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#removeTipParticipantGroups(com.alvilin.client.persistence.common.versioning.VersioningContext) 
   */
  public void removeTipParticipantGroups(final VersioningContext rootVersioningContext)
    throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.removeTipParticipantGroups");
    try {
      // Plural variant acting on the versioning context alone, as opposed to
      // removeTipParticipantGroup below, which also takes a participant ID.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                            .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                              .removeTipParticipantGroups(rootVersioningContext);
          
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /** 
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#removeTipParticipantGroup(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.ID) 
   */
  public void removeTipParticipantGroup(final VersioningContext rootVersioningContext, final ID<POType.Participant> participantId)
    throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.removeTipParticipantGroup");
    try {
      // The participant is given as an ID rather than a Reference here and is forwarded to the
      // core without conversion.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                            .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                              .removeTipParticipantGroup(rootVersioningContext, participantId);
          
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /**
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#hideParticipantGroup(VersioningContext, boolean)
   */
  public void hideParticipantGroup(final VersioningContext context, final boolean hidden)
      throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.hideParticipantGroup");
    try {
      // The hidden flag is forwarded as given, so both true and false reach the core.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
              .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                .hideParticipantGroup(context, hidden);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
  
  /** 
   * @see com.alvilin.server.ejb.security.ParticipantGroupsCore#isParticipantGroupChangedFromDefault(com.alvilin.data.ParticipantGroup)
   */
  public Boolean isParticipantGroupChangedFromDefault(final ParticipantGroup partiGroup)
          throws RemoteException, AlraNoException
  {
    // Returns the boxed Boolean so the value fits the generic EjbCallExecutor<Boolean> and
    // handleEjbCall's type parameter.
    int _period = CommonServerInstrumentations.ejbCall.begin("ParticipantGroupsCore.isParticipantGroupChangedFromDefault");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
      {
        public Boolean execute()
          throws Exception
        {
          return (Registry.getInstance()
                  .getEjbCore(ParticipantGroupsCore.class, ParticipantGroupsDelegate.class))
                           .isParticipantGroupChangedFromDefault(partiGroup);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

 /**
   * @see javax.ejb.SessionBean#ejbActivate()
   */
  public void ejbActivate()
    throws EJBException, RemoteException
  {
  }
  /**
   * @see javax.ejb.SessionBean#ejbCreate()
   */
  public void ejbCreate()
    throws CreateException
  {
  }

  /**
   * @see javax.ejb.SessionBean#ejbPassivate()
   */
  public void ejbPassivate()
    throws EJBException, RemoteException
  {
  }


  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  public void setSessionContext(SessionContext sc)
    throws EJBException, RemoteException
  {
    // Stored for handleEjbCall, which hands it to EjbServerUtils on every business call.
    sessionContext = sc;
  }
  
  /**
   * Single exit point for all business methods: T carries each executor's result type back to the
   * caller. Only AlraNoException is declared while execute may throw any Exception, so other
   * checked exceptions cannot leave this method as checked exceptions and must be handled inside
   * EjbServerUtils.handleEjbCall.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }
}
