/*
 * Sends each task operation to one of three back ends and turns every failure into a
 * BusinessDelegateException. When code runs inside the core and forceEjbCall is false, the call
 * goes straight to the TaskCore object held by Registry. Otherwise a TaskInterface bean is created
 * from the home that getHome returns, used for one business call and removed in a finally block.
 * On the WEBSPHERE61 platform that create-call-remove sequence is wrapped in a
 * PrivilegedExceptionAction and run through WebsphereDelegateHelper with the locator field.
 * providerUrl and locator are set only by the constructors and decide how getHome finds the home,
 * while the route itself is worked out again on every call.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.HKStatistics;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;
import com.alvilin.server.ejb.task.TaskHome;
import com.alvilin.server.ejb.task.TaskInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.jdom.Document;

/**
 * The only state is the three configuration fields. Every public method repeats the same three-way
 * dispatch in full, so a change to routing or cleanup has to be made in each method separately.
 */
public class TaskDelegateDefault implements TaskDelegate {
    /**
     * JNDI provider URL. When it is non-null, getHome builds its own InitialContext against it and
     * ignores the locator field entirely.
     */
    private String providerUrl;
    /**
     * Locator that getHome uses when providerUrl is null, falling back to
     * ServiceLocator.getDefaultInstance() if this is null too. It is also passed as is to
     * WebsphereDelegateHelper, so with the URL constructors the helper receives null here.
     */
    private ServiceLocator locator;
    /**
     * When true, the in-core Registry shortcut is skipped, so calls go through the EJB home even
     * inside the core. It is false unless a two-argument constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves every field unset: getHome falls back to the default ServiceLocator, and callers
     * inside the core use the Registry path.
     */
    public TaskDelegateDefault() {
    }

    /**
     * Sets only the provider URL, so getHome takes the URL branch and the locator field stays
     * null.
     */
    public TaskDelegateDefault( String providerUrl ) {
        this.providerUrl = providerUrl;
    }

    /**
     * getHome uses this locator because providerUrl stays null.
     */
    public TaskDelegateDefault( ServiceLocator locator ) {
        this.locator = locator;
    }

    /**
     * Like the URL-only constructor, but the caller can force the EJB route even inside the core.
     */
    public TaskDelegateDefault( String providerUrl, boolean forceEjbCall ) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Like the locator-only constructor, but the caller can force the EJB route even inside the
     * core.
     */
    public TaskDelegateDefault( ServiceLocator locator, boolean forceEjbCall ) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Returns a freshly looked-up home on each call and caches nothing, so each remote business
     * call pays for one lookup. Only NamingException is translated here; a ClassCastException from
     * narrow passes out as a runtime exception.
     */
    protected TaskHome getHome() throws ServiceLocatorException {
        try
        {
            // The URL branch takes precedence whenever providerUrl is set, whatever the locator
            // field holds.
            if ( providerUrl != null )
            {
                // Get a context connected to the provider specified in our URL
                Hashtable jndiProps = new Hashtable();
                // Only PROVIDER_URL is supplied. Under standard JNDI rules the context factory and
                // other settings still come from system properties or jndi.properties resources.
                jndiProps.put( Context.PROVIDER_URL, providerUrl );
                // A new context is created on every call rather than reused.
                InitialContext ctx = new InitialContext( jndiProps );

                // narrow checks and converts the RMI-IIOP stub to TaskHome, which a plain Java
                // cast cannot be relied on to do for remote stubs.
                return (TaskHome) PortableRemoteObject.narrow( ctx.lookup( "ejb/Task" ), TaskHome.class );
            }
            else
            {
                // This local variable shadows the field, so a null field falls back to the default
                // instance without changing this object.
                ServiceLocator locator = ( this.locator == null ) ? ServiceLocator.getDefaultInstance() : this.locator;
                // Unlike the URL branch, this branch passes the narrowed home through
                // locator.proxyEJBHome and returns the result, so whatever the locator does to
                // homes happens only here.
                return locator.proxyEJBHome(
                    (TaskHome) PortableRemoteObject.narrow( locator.lookup( "ejb/Task" ), TaskHome.class ) );
            }
        }
        catch ( NamingException e )
        {
            // Keeps the signature to ServiceLocatorException. Each business method catches it
            // through its catch of Exception and converts it again.
            throw new ServiceLocatorException( e );
        }
    }

    /**
     * Forwards userPreference, messageid and mode unchanged to the chosen back end. This class
     * adds no null or range checks of its own.
     */
    public Task getDetail( final UserPreference userPreference, final String messageid, final int mode ) throws BusinessDelegateException, AlraNoException {
        try
        {
            // isInsideCore is tested first, so when it is true and forceEjbCall is false the
            // platform property is never read. Both conditions are evaluated afresh on each call.
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                // In-core path: no home lookup, no bean create or remove and no privileged action;
                // the TaskCore object answers directly.
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getDetail( userPreference, messageid, mode );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // WebSphere path. The parameters are final so the anonymous action can capture
                // them, and the Object the helper returns is cast back to Task.
                return (Task) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // Lookup and create happen inside run, so they run under the same context
                        // the helper sets up for the business call.
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getDetail( userPreference, messageid, mode );
                        }
                        finally
                        {
                            // remove runs even when the business call throws. If remove itself
                            // throws, Java's finally rules let that exception replace the one from
                            // the business call.
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                // Default remote path, taken when the platform value is not WEBSPHERE61. This
                // includes a null value, because WEBSPHERE61.equals(null) is false. It uses the
                // same create-call-remove sequence without the helper.
                TaskInterface home = getHome().create();
                try
                {
                    return home.getDetail( userPreference, messageid, mode );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            // Every exception, AlraNoException included, is passed to
            // asBusinessDelegateException. That covers registry, lookup, create, remove and
            // business failures alike.
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Mirrors getDetail without the mode argument. The three routes and the conversion of failures
     * are the same.
     */
    public Task getDetailForward( final UserPreference userPreference, final String messageid ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getDetailForward( userPreference, messageid );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The cast to Task happens inside the try, so a mismatched result type would also
                // end up in asBusinessDelegateException.
                return (Task) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getDetailForward( userPreference, messageid );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getDetailForward( userPreference, messageid );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            // Registry, lookup, create, business and remove failures all reach this single catch.
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * isForceSend is a Boolean object passed through untouched, so a null from the caller reaches
     * the back end as null. The TaskCreationResult comes back unchanged from whichever route runs.
     */
    public TaskCreationResult newTask( final Task task, final Boolean isForceSend, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).newTask( task, isForceSend, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                return (TaskCreationResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // Every call makes its own create and remove pair, so two newTask calls
                        // never share a bean reference held by this class.
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.newTask( task, isForceSend, userPreference );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.newTask( task, isForceSend, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Same shape as newTask, with messageId passed first, in the same argument order on all three
     * routes.
     */
    public TaskCreationResult replyTask( final String messageId, final Task task, final Boolean isForceSend, final UserPreference userPreference ) throws BusinessDelegateException,
            AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).replyTask( messageId, task, isForceSend, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The result is cast from the helper's Object to TaskCreationResult, as in
                // newTask.
                return (TaskCreationResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.replyTask( messageId, task, isForceSend, userPreference );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.replyTask( messageId, task, isForceSend, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * doResetOrigId is a primitive boolean and so can never be null, unlike isForceSend; both are
     * forwarded unchanged.
     */
    public TaskCreationResult forwardTask( final String messageId, final Task task, final Boolean isForceSend, final boolean doResetOrigId, final UserPreference userPreference )
            throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).forwardTask( messageId, task, isForceSend, doResetOrigId, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The captured doResetOrigId is copied into the anonymous action like the other
                // final parameters.
                return (TaskCreationResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.forwardTask( messageId, task, isForceSend, doResetOrigId, userPreference );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.forwardTask( messageId, task, isForceSend, doResetOrigId, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Void operations use the same three routes. Only the WebSphere path needs a value, because
     * PrivilegedExceptionAction.run must return an Object.
     */
    public void closeTask( final String messageId, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).closeTask( messageId, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The helper's return value is discarded here, because run only ever returns null
                // on this path.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            home.closeTask( messageId, userPreference );
                            // null is the required Object result of run; nothing reads it.
                            return null;
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    home.closeTask( messageId, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Same shape as closeTask; the two differ only in the bean method called.
     */
    public void deleteTask( final String messageId, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).deleteTask( messageId, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // Same privileged wrapper as closeTask, with the result discarded.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            home.deleteTask( messageId, userPreference );
                            return null;
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    home.deleteTask( messageId, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Returns the array from the back end as is. This class neither copies it nor replaces a null
     * or empty result.
     */
    public TaskAttachment[] getTaskAttachments( final String messageId, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getTaskAttachments( messageId, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The helper's result is cast to TaskAttachment[]; an array of another element
                // type would fail this cast.
                return (TaskAttachment[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getTaskAttachments( messageId, userPreference );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getTaskAttachments( messageId, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Takes only the attachment id, with no UserPreference, so no user context is passed on any
     * route.
     */
    public TaskAttachment getTaskAttachmentData( final BigDecimal attachId ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getTaskAttachmentData( attachId );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                return (TaskAttachment) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getTaskAttachmentData( attachId );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getTaskAttachmentData( attachId );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Returns the BigDecimal produced by the back end. On the WebSphere path it is cast from the
     * helper's Object.
     */
    public BigDecimal setTaskAttachment( final TaskAttachment attachment, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).setTaskAttachment( attachment, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                return (BigDecimal) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.setTaskAttachment( attachment, userPreference );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.setTaskAttachment( attachment, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * The raw List is forwarded whole, with no check of its element type or emptiness. No
     * UserPreference is passed.
     */
    public void deleteTaskAttachments( final List attachments ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).deleteTaskAttachments( attachments );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            home.deleteTaskAttachments( attachments );
                            return null;
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    home.deleteTaskAttachments( attachments );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Forwards taskId, attachId and userPreference in that order on every route, without
     * validating either id.
     */
    public void addTaskAttachment( final String taskId, final BigDecimal attachId, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).addTaskAttachment( taskId, attachId, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // Like the other void methods, the action returns null and the helper's result is
                // ignored.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            home.addTaskAttachment( taskId, attachId, userPreference );
                            return null;
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    home.addTaskAttachment( taskId, attachId, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Forwards taskId, the raw attachments List and userPreference unchanged; the List's contents
     * are not inspected here.
     */
    public void removeTaskAttachments( final String taskId, final List attachments, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).removeTaskAttachments( taskId, attachments, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            home.removeTaskAttachments( taskId, attachments, userPreference );
                            return null;
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    home.removeTaskAttachments( taskId, attachments, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Returns the JDOM Document built by the back end. The WebSphere path casts the helper's
     * result to org.jdom.Document.
     */
    public Document getTaskHistory( final String messageid, final UserPreference userPreference ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getTaskHistory( messageid, userPreference );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                return (Document) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getTaskHistory( messageid, userPreference );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getTaskHistory( messageid, userPreference );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Takes no arguments, yet each remote call still does a full lookup, create and remove, so
     * repeated calls pay that cost each time.
     */
    public TaskPriority[] getAllTaskPriority() throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getAllTaskPriority();
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                return (TaskPriority[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getAllTaskPriority();
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getAllTaskPriority();
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * The TimeZone is forwarded unchanged; this class does no time conversion itself.
     */
    public ExtendedTaskSummary getTaskSummary( final BigDecimal taskId, final TimeZone tz ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getTaskSummary( taskId, tz );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The cast to ExtendedTaskSummary mirrors the declared return type of the method.
                return (ExtendedTaskSummary) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getTaskSummary( taskId, tz );
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getTaskSummary( taskId, tz );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * mode is forwarded as is. This class gives it no meaning and applies no range check, unlike
     * nothing else here.
     */
    public void doHouseKeeping( final int mode ) throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).doHouseKeeping( mode );
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // Housekeeping runs through the same privileged wrapper as the other void methods,
                // so it gets no special handling here.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            home.doHouseKeeping( mode );
                            return null;
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    home.doHouseKeeping( mode );
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    /**
     * Uses the same three routes. The HKStatistics returned is whatever the chosen back end
     * produced, with no caching between calls.
     */
    public HKStatistics getHouseKeepingStatistics() throws BusinessDelegateException, AlraNoException {
        try
        {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall )
            {
                return ( Registry.getInstance().getEjbCore( "TaskCore", TaskDelegate.class ) ).getHouseKeepingStatistics();
            }
            else if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty() ) )
            {
                // The cast to HKStatistics happens inside the try, so a mismatch is converted like
                // any other failure.
                return (HKStatistics) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TaskInterface home = getHome().create();
                        try
                        {
                            return home.getHouseKeepingStatistics();
                        }
                        finally
                        {
                            home.remove();
                        }
                    }
                } );
            }
            else
            {
                TaskInterface home = getHome().create();
                try
                {
                    return home.getHouseKeepingStatistics();
                }
                finally
                {
                    home.remove();
                }
            }
        }
        catch ( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }
}
