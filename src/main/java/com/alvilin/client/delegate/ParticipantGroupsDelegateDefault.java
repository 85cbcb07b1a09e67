/*
 * Forwards each participant-group operation either to an in-process core implementation or to a
 * remote ParticipantGroups EJB. Every public method makes the same choice on each call: when
 * TWEnvironment reports the code is inside the core and forceEjbCall is false, it calls the
 * ParticipantGroupsCore object fetched from the Registry. Otherwise it obtains the EJB home
 * through getHome, creates a bean, calls the method of the same name on it and removes the bean in
 * a finally block. When the configured platform is WEBSPHERE61, that create-call-remove sequence
 * runs inside a PrivilegedExceptionAction handed to WebsphereDelegateHelper together with the
 * locator field. The three fields are set only by the constructors and decide where the home is
 * looked up and whether the core shortcut may be taken, and any exception on either path is
 * rethrown as a BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.server.ejb.security.ParticipantGroups;
import com.alvilin.server.ejb.security.ParticipantGroupsHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ParticipantGroupsDelegateDefault implements ParticipantGroupsDelegate {

    /**
     * JNDI provider URL; when non-null it takes precedence over locator in getHome, which then
     * builds a new InitialContext on every call instead of going through a ServiceLocator.
     */
    private String providerUrl;
    /**
     * Locator used by getHome when providerUrl is null; if this is also null,
     * ServiceLocator.getDefaultInstance() is asked again on each call. The field is also passed as
     * it stands, possibly null, to WebsphereDelegateHelper on the WEBSPHERE61 path.
     */
    private ServiceLocator locator;
    /**
     * When true, every method skips the in-core Registry shortcut and goes through the EJB even if
     * TWEnvironment.isInsideCore() is true; it stays false unless a two-argument constructor sets
     * it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves all fields at their defaults, so the home comes from the default ServiceLocator and
     * the in-core shortcut stays enabled.
     */
    public ParticipantGroupsDelegateDefault() {
        super();
    }

    /**
     * A non-null URL here makes getHome ignore any locator and do its own JNDI lookup against that
     * provider.
     */
    public ParticipantGroupsDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    /**
     * Passing null here behaves like the no-argument constructor, because getHome falls back to
     * the default locator.
     */
    public ParticipantGroupsDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * With forceEjbCall true, calls made inside the core still go through a remote bean reached at
     * the given provider URL.
     */
    public ParticipantGroupsDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public ParticipantGroupsDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }    
    
    
    /**
     * Looks up the home under the JNDI name ejb/ParticipantGroups on every call; nothing is
     * cached, so each delegate method pays for one lookup per invocation.
     */
    protected ParticipantGroupsHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                Hashtable<String, String> jndiProps = new Hashtable<String, String>();
                // Only PROVIDER_URL is set, so every other JNDI setting comes from the environment
                // defaults of the InitialContext.
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                // narrow is needed because a remote lookup may return an RMI-IIOP stub rather than
                // an object that implements the home interface, so a plain cast could fail; this
                // branch returns the home without the proxyEJBHome wrapping used below.
                return (ParticipantGroupsHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ParticipantGroups"),
                        ParticipantGroupsHome.class);
            } else {
                // The local variable shadows the field; because the field is left null, the
                // fallback to the default instance is repeated on every call.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator; 
                return locator.proxyEJBHome((ParticipantGroupsHome) PortableRemoteObject
                        .narrow(locator.lookup("ejb/ParticipantGroups"),
                                ParticipantGroupsHome.class));
            }
        } catch (NamingException e) {
            // Only NamingException is wrapped here; the delegate methods' catch blocks then turn
            // this ServiceLocatorException into a BusinessDelegateException like any other
            // failure.
            throw new ServiceLocatorException(e);
        }

    }
    
    public List<ParticipantGroup> listParticipantGroups(final VersioningContext rootVersioningContext) throws BusinessDelegateException,
    AlraNoException {
        try {
            // Both conditions are checked on every call, so a change in TWEnvironment state
            // between calls changes the path; inside the core the call stays in-process and no
            // bean is created or removed.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ParticipantGroupsCore",
                        ParticipantGroupsDelegate.class).listParticipantGroups(rootVersioningContext);
            } else {
                // The platform is read from a property on every call; only a result equal to
                // WEBSPHERE61 takes the privileged-action path, and any other value, including
                // null, takes the direct path below.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    // The unchecked cast relies on the helper handing back what run() returns,
                    // which here is the list from the bean.
                    return (List<ParticipantGroup>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
                            locator, new PrivilegedExceptionAction<Object>() {
                                public Object run() throws Exception {
                                    // getHome and create are called inside run, so the lookup and
                                    // bean creation happen within the action given to the helper,
                                    // not before it; a new bean is created for each call.
                                    ParticipantGroups home = getHome().create();
                                    try {
                                        return home.listParticipantGroups(rootVersioningContext);
                                    } finally {
                                        // remove in finally releases the bean even when the
                                        // business call throws; if remove itself throws, that
                                        // exception replaces the original one and is what reaches
                                        // the catch below.
                                        home.remove();
                                    }
                                }
                            });
                } else {
                    // Same create-call-remove sequence as inside the action, run directly on the
                    // calling thread without the helper.
                    ParticipantGroups home = getHome().create();
                    try {
                        return home.listParticipantGroups(rootVersioningContext);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including lookup, creation, remove and business exceptions, is
            // converted into a BusinessDelegateException. The declared AlraNoException is
            // therefore never thrown directly from here.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }



    /**
     * Asks the chosen implementation for the Address of one participant; both arguments are
     * forwarded unchanged and no null check is made here, so any validation happens in the core or
     * the bean.
     */
    public Address resolveAddress(final VersioningContext rootVersioningContext, final Reference<POType.Participant> participantRef)
    throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .resolveAddress(rootVersioningContext, participantRef);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// The cast to Address assumes the helper returns the value that
                	// home.resolveAddress produced inside run.
                	return (Address) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				return home.resolveAddress(rootVersioningContext, participantRef);
                			} finally {
                				home.remove();
                			}
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        return home.resolveAddress(rootVersioningContext, participantRef);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Lookup, create, remove and business failures all arrive here and leave as
            // BusinessDelegateException, as in the other methods.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Void operation forwarded with only the root versioning context; on the core path nothing is
     * returned to check.
     */
    public void createParticipantGroups(final VersioningContext rootVersioningContext) throws BusinessDelegateException,
	AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .createParticipantGroups(rootVersioningContext);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// The helper's return value is discarded because the action has no result to
                	// pass back.
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				home.createParticipantGroups(rootVersioningContext);
                			} finally {
                				home.remove();
                			}
                			// null is returned only because PrivilegedExceptionAction.run must
                			// return an Object; it is produced after remove has run and nothing
                			// reads it.
                			return null;
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        home.createParticipantGroups(rootVersioningContext);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the UserGroup that the chosen implementation produces for the given participant
     * reference.
     */
    public UserGroup createParticipantGroup(final VersioningContext rootVersioningContext, final Reference<POType.Participant> participantRef)
    throws BusinessDelegateException, AlraNoException{
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .createParticipantGroup(rootVersioningContext, participantRef);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// The cast to UserGroup assumes the helper returns the object that
                	// home.createParticipantGroup produced inside run.
                	return (UserGroup) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				return home.createParticipantGroup(rootVersioningContext, participantRef);
                			} finally {
                				home.remove();
                			}
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        return home.createParticipantGroup(rootVersioningContext, participantRef);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Unlike the other per-participant methods, this one takes a full Participant rather than a
     * Reference, and passes it as-is to the core or the bean.
     */
    public void updateTipParticipantGroup(final VersioningContext rootVersioningContext, final Participant participant)
    throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .updateTipParticipantGroup(rootVersioningContext, participant);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				home.updateTipParticipantGroup(rootVersioningContext, participant);
                			} finally {
                				home.remove();
                			}
                			return null;
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        home.updateTipParticipantGroup(rootVersioningContext, participant);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

	/**
	 * Forwards removeTipParticipantGroups with only the versioning context; no participant
	 * argument narrows the call.
	 */
	public void removeTipParticipantGroups(final VersioningContext rootVersioningContext)
			throws BusinessDelegateException, AlraNoException {
		
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .removeTipParticipantGroups(rootVersioningContext);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				home.removeTipParticipantGroups(rootVersioningContext);
                			} finally {
                				home.remove();
                			}
                			return null;
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        home.removeTipParticipantGroups(rootVersioningContext);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Takes a participant ID rather than a Reference; the ID is forwarded unchanged to whichever
	 * implementation is chosen.
	 */
	public void removeTipParticipantGroup(final VersioningContext rootVersioningContext, final ID<POType.Participant> participantId)
			throws BusinessDelegateException, AlraNoException {
		
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .removeTipParticipantGroup(rootVersioningContext, participantId);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				home.removeTipParticipantGroup(rootVersioningContext, participantId);
                			} finally {
                				home.remove();
                			}
                			return null;
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        home.removeTipParticipantGroup(rootVersioningContext, participantId);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
		
	}

	/**
	 * The hidden flag is forwarded exactly as given; this delegate does not interpret it, and the
	 * context parameter plays the same role as rootVersioningContext elsewhere.
	 */
	public void hideParticipantGroup(final VersioningContext context, final boolean hidden)
			throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .hideParticipantGroup(context, hidden);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				home.hideParticipantGroup(context, hidden);
                			} finally {
                				home.remove();
                			}
                			return null;
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        home.hideParticipantGroup(context, hidden);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
		
	}

    /**
     * The only method here that takes no versioning context; the UserGroup alone is passed to the
     * core or the bean.
     */
    public void clearParticipantGroupMembership(final UserGroup userGroup) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                        .clearParticipantGroupMembership(userGroup);
            } else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                    		new PrivilegedExceptionAction<Object>() {
                        public Object run() throws Exception {
                            ParticipantGroups home = getHome().create();
                            try {
                                home.clearParticipantGroupMembership(userGroup);
                            } finally {
                                home.remove();
                            }
                            return null;
                        }
                    });
                } else {
                    ParticipantGroups home = getHome().create();
                    try {
                        home.clearParticipantGroupMembership(userGroup);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Forwards the root versioning context and participant reference to
     * updateParticipantGroupMembership on the chosen implementation; no value comes back.
     */
    public void updateParticipantGroupMembership(final VersioningContext rootVersioningContext, final Reference<POType.Participant> participantRef)  throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .updateParticipantGroupMembership(rootVersioningContext, participantRef);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				home.updateParticipantGroupMembership(rootVersioningContext, participantRef);
                			} finally {
                				home.remove();
                			}
                			return null;
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        home.updateParticipantGroupMembership(rootVersioningContext, participantRef);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

	/**
	 * Returns a boxed Boolean; on every path the value from the core or the bean is passed
	 * through, so a null result reaches the caller as null rather than false.
	 */
	public Boolean isParticipantGroupChangedFromDefault(
			final ParticipantGroup participantGroup)
			throws BusinessDelegateException, AlraNoException {
		
		try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return (Registry.getInstance().getEjbCore("ParticipantGroupsCore", ParticipantGroupsDelegate.class))
                .isParticipantGroupChangedFromDefault(participantGroup);
            }
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// The cast to Boolean assumes the helper returns the result of
                	// home.isParticipantGroupChangedFromDefault from inside run.
                	return (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                			new PrivilegedExceptionAction<Object>() {
                		public Object run() throws Exception {
                			ParticipantGroups home = getHome().create();
                			try {
                				return home.isParticipantGroupChangedFromDefault(participantGroup);
                			} finally {
                				home.remove();
                			}
                		}
                	});
                } else {
                	ParticipantGroups home = getHome().create();
                    try {
                        return home.isParticipantGroupChangedFromDefault(participantGroup);
                    } finally {
                        home.remove();
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including a failed lookup on the WebSphere path, is reported to the
            // caller as BusinessDelegateException.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

}
