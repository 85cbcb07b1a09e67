/*
 * Remote business wrapper that carries each OfficeServices call from a client through the EJB
 * container to OfficeServicesBean. Each of the eight methods borrows an EJSDeployedSupport from
 * the inherited container. It builds an argument array only when doesJaccNeedsEJBArguments is
 * true, calls preInvoke with its fixed method index (0 to 7) to get the bean, and runs the
 * matching bean method with the same parameters. AlraNoException is recorded as checked and
 * rethrown, and other throwables are wrapped in a RemoteException. postInvoke then runs with the
 * same index before the support object is handed back.
 */
package com.alvilin.server.ejb.office;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.math.BigDecimal;
import java.rmi.RemoteException;

public class EJSRemoteStatelessOfficeServices_d44f5a1b extends EJSWrapper implements OfficeServices
{

    public EJSRemoteStatelessOfficeServices_d44f5a1b() throws RemoteException
    {
    }

    public byte[] prepareDocumentData(BigDecimal bigdecimal, BigDecimal bigdecimal1, String s, String s1, String s2, String s3)
        throws RemoteException, AlraNoException
    {
        // The support object holds this call's state from preInvoke to postInvoke, and it must be
        // returned through putEJSDeployedSupport, which the finally block does.
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        byte result[] = (byte[])null;
        try
        {
            // args stays null unless the container asks for the arguments. The array then holds
            // the parameters in declaration order, so a check can read them by position.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are six slots, one per parameter. The bean itself receives the original
                // parameters directly, not this array.
                args = new Object[6];
                args[0] = bigdecimal;
                args[1] = bigdecimal1;
                args[2] = s;
                args[3] = s1;
                args[4] = s2;
                args[5] = s3;
            }
            // Index 0 names this method to the container, and postInvoke below receives the same
            // index.
            result = ((OfficeServicesBean)container.preInvoke(this, 0, support, args)).prepareDocumentData(bigdecimal, bigdecimal1, s, s1, s2, s3);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            // AlraNoException is the declared application exception. It is marked checked, so
            // the container treats it as a normal outcome rather than a system failure, and it is
            // rethrown as is.
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            // Errors and runtime exceptions from the bean, which the interface does not declare,
            // leave as a RemoteException that keeps the original as its cause.
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            // The nested try makes sure the support object is returned to the container even if
            // postInvoke throws.
            try
            {
                container.postInvoke(this, 0, support);
            }
            finally
            {
                // Handing the support object back is the last step, after postInvoke has finished
                // with it.
                container.putEJSDeployedSupport(support);
            }
        }
        return result;
    }

    /**
     * Forwards the form and its data under index 1 and returns whatever form object the bean
     * produces.
     */
    public InfoPathForm importInfoPathForm(InfoPathForm infopathform, InfoPathFormData infopathformdata)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        InfoPathForm infopathform1 = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = infopathform;
                args[1] = infopathformdata;
            }
            // args is only passed to preInvoke; the bean method receives the original two
            // parameters directly.
            infopathform1 = ((OfficeServicesBean)container.preInvoke(this, 1, support, args)).importInfoPathForm(infopathform, infopathformdata);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            // Any unchecked failure in the import is wrapped with the fixed message and the
            // original throwable as cause.
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
        return infopathform1;
    }

    /**
     * Uses index 2. The three parameters, including the client description, go into args in the
     * same order as the method signature.
     */
    public InfoPathLaunchData getInfoPathLaunchData(BigDecimal bigdecimal, ID id, ClientInfo clientinfo)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        InfoPathLaunchData infopathlaunchdata = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = bigdecimal;
                args[1] = id;
                args[2] = clientinfo;
            }
            // The launch data object comes straight from the bean and is returned to the caller
            // unchanged.
            infopathlaunchdata = ((OfficeServicesBean)container.preInvoke(this, 2, support, args)).getInfoPathLaunchData(bigdecimal, id, clientinfo);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
        return infopathlaunchdata;
    }

    /**
     * Uses index 3. The BigDecimal returned by the bean is passed straight back to the caller.
     */
    public BigDecimal startProcessWithInfoPathForm(VersioningContext versioningcontext, Reference reference, Reference reference1, String s, ClientInfo clientinfo)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        BigDecimal bigdecimal = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are five slots, following the signature from the versioning context at 0
                // to the client description at 4.
                args = new Object[5];
                args[0] = versioningcontext;
                args[1] = reference;
                args[2] = reference1;
                args[3] = s;
                args[4] = clientinfo;
            }
            // preInvoke returns the bean for index 3, and the five parameters, including both
            // references, are forwarded in order.
            bigdecimal = ((OfficeServicesBean)container.preInvoke(this, 3, support, args)).startProcessWithInfoPathForm(versioningcontext, reference, reference1, s, clientinfo);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
        return bigdecimal;
    }

    /**
     * Uses index 4. This call has eleven parameters, two of them primitives.
     */
    public void createProcessInstanceSharePointSite(String s, String s1, BigDecimal bigdecimal, String s2, boolean flag, String s3, String s4, String s5, String s6, String s7, int i)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are eleven slots, one per parameter, in signature order: s at 0 through i
                // at 10.
                args = new Object[11];
                args[0] = s;
                args[1] = s1;
                args[2] = bigdecimal;
                args[3] = s2;
                // An Object array cannot hold a primitive, so the boolean is boxed into a Boolean
                // before being stored in slot 4.
                args[4] = new Boolean(flag);
                args[5] = s3;
                args[6] = s4;
                args[7] = s5;
                args[8] = s6;
                args[9] = s7;
                // The int parameter is boxed into an Integer for slot 10 for the same reason.
                args[10] = new Integer(i);
            }
            ((OfficeServicesBean)container.preInvoke(this, 4, support, args)).createProcessInstanceSharePointSite(s, s1, bigdecimal, s2, flag, s3, s4, s5, s6, s7, i);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                // postInvoke again uses index 4, so it closes the same method that preInvoke
                // opened.
                container.postInvoke(this, 4, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * Uses index 5. The method returns nothing, so success is simply the absence of an exception
     * once postInvoke has run.
     */
    public void replyToSharePointDiscussionThread(String s, String s1, BigDecimal bigdecimal, String s2, String s3, String s4)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are six slots for the six parameters, in signature order.
                args = new Object[6];
                args[0] = s;
                args[1] = s1;
                args[2] = bigdecimal;
                args[3] = s2;
                args[4] = s3;
                args[5] = s4;
            }
            ((OfficeServicesBean)container.preInvoke(this, 5, support, args)).replyToSharePointDiscussionThread(s, s1, bigdecimal, s2, s3, s4);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            // The checked application exception is recorded before it is rethrown, so postInvoke
            // can tell it apart from a system failure.
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * Uses index 6. The eight parameters, two BigDecimal values among strings, are placed into
     * args in signature order.
     */
    public void startSharePointDiscussionThread(String s, String s1, BigDecimal bigdecimal, BigDecimal bigdecimal1, String s2, String s3, String s4, String s5)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are eight slots, filled in parameter order, so position n holds the nth
                // parameter.
                args = new Object[8];
                args[0] = s;
                args[1] = s1;
                args[2] = bigdecimal;
                args[3] = bigdecimal1;
                args[4] = s2;
                args[5] = s3;
                args[6] = s4;
                args[7] = s5;
            }
            ((OfficeServicesBean)container.preInvoke(this, 6, support, args)).startSharePointDiscussionThread(s, s1, bigdecimal, bigdecimal1, s2, s3, s4, s5);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                // postInvoke runs with index 6 even when the bean call threw, because it sits in
                // finally.
                container.postInvoke(this, 6, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * Uses index 7, the highest index in this wrapper. It forwards four parameters, including the
     * client description.
     */
    public void submitInfoPathForm(BigDecimal bigdecimal, BigDecimal bigdecimal1, String s, ClientInfo clientinfo)
        throws RemoteException, AlraNoException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // There are four slots: the two BigDecimal values, the string and the client
                // description.
                args = new Object[4];
                args[0] = bigdecimal;
                args[1] = bigdecimal1;
                args[2] = s;
                args[3] = clientinfo;
            }
            ((OfficeServicesBean)container.preInvoke(this, 7, support, args)).submitInfoPathForm(bigdecimal, bigdecimal1, s, clientinfo);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(AlraNoException teamworksexception)
        {
            support.setCheckedException(teamworksexception);
            throw teamworksexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                // postInvoke gets index 7, the same as preInvoke above, so both container calls
                // refer to one method.
                container.postInvoke(this, 7, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }
}
