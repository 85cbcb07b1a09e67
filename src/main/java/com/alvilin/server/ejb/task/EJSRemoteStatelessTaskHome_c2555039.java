/*
 * Routes each remote home call for the task bean through the container. Each method borrows an
 * EJSDeployedSupport and packs its arguments if needed. It then calls preInvoke with its own
 * method index to get the EJSStatelessTaskHomeBean_c2555039 instance and delegates the call to it.
 * Finally it runs postInvoke with the same index and hands the support object back. The methods
 * share no state beyond the inherited container, and all follow this same order of steps, so a new
 * method should reuse the pattern with an unused index.
 */
package com.alvilin.server.ejb.task;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessTaskHome_c2555039 extends EJSWrapper implements TaskHome {
   public EJSRemoteStatelessTaskHome_c2555039() throws RemoteException {
   }

   /**
    * Index 0 links this method's preInvoke and postInvoke; the two numbers must stay equal so the
    * container closes the same call it opened.
    */
   public TaskInterface create() throws RemoteException, CreateException {
      EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
      Object[] args = (Object[])null;
      TaskInterface ___result = null;

      try {
         // Arguments are built only when the container needs them for authorization checks;
         // otherwise preInvoke gets null. Create takes no parameters, so the array is empty.
         if (container.doesJaccNeedsEJBArguments(this)) {
            args = new Object[0];
         }

         EJSStatelessTaskHomeBean_c2555039 beanRef = (EJSStatelessTaskHomeBean_c2555039)container.preInvoke(this, 0, _EJS_s, args);
         ___result = beanRef.create();
      } catch (RemoteException e) {
         _EJS_s.setUncheckedException(e);
      } catch (CreateException e) {
         _EJS_s.setCheckedException(e);
         throw e;
      } catch (Throwable e) {
         _EJS_s.setUncheckedException(e);
         throw new RemoteException("bean method raised unchecked exception", e);
      } finally {
         // The nested finally hands the support object back to the container even when postInvoke
         // itself throws.
         try {
            container.postInvoke(this, 0, _EJS_s);
         } finally {
            container.putEJSDeployedSupport(_EJS_s);
         }
      }

      return ___result;
   }

   /**
    * Index 1; no checked application exception is declared, so only the unchecked handling
    * applies.
    */
   public EJBMetaData getEJBMetaData() throws RemoteException {
      EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
      Object[] args = (Object[])null;
      EJBMetaData ___result = null;

      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            args = new Object[0];
         }

         EJSStatelessTaskHomeBean_c2555039 beanRef = (EJSStatelessTaskHomeBean_c2555039)container.preInvoke(this, 1, _EJS_s, args);
         ___result = beanRef.getEJBMetaData();
      } catch (RemoteException e) {
         _EJS_s.setUncheckedException(e);
      } catch (Throwable e) {
         _EJS_s.setUncheckedException(e);
         throw new RemoteException("bean method raised unchecked exception", e);
      } finally {
         try {
            container.postInvoke(this, 1, _EJS_s);
         } finally {
            container.putEJSDeployedSupport(_EJS_s);
         }
      }

      return ___result;
   }

   /**
    * Index 2, with the same flow as getEJBMetaData.
    */
   public HomeHandle getHomeHandle() throws RemoteException {
      EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
      Object[] args = (Object[])null;
      HomeHandle ___result = null;

      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            args = new Object[0];
         }

         EJSStatelessTaskHomeBean_c2555039 beanRef = (EJSStatelessTaskHomeBean_c2555039)container.preInvoke(this, 2, _EJS_s, args);
         ___result = beanRef.getHomeHandle();
      } catch (RemoteException e) {
         _EJS_s.setUncheckedException(e);
      } catch (Throwable e) {
         _EJS_s.setUncheckedException(e);
         throw new RemoteException("bean method raised unchecked exception", e);
      } finally {
         try {
            container.postInvoke(this, 2, _EJS_s);
         } finally {
            container.putEJSDeployedSupport(_EJS_s);
         }
      }

      return ___result;
   }

   /**
    * Index 3; the key passed to the bean is also put in the one-element argument array when the
    * container asks for arguments.
    */
   public void remove(Object __key) throws RemoteException, RemoveException {
      EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
      Object[] args = (Object[])null;

      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            args = new Object[1];
            args[0] = __key;
         }

         EJSStatelessTaskHomeBean_c2555039 beanRef = (EJSStatelessTaskHomeBean_c2555039)container.preInvoke(this, 3, _EJS_s, args);
         beanRef.remove(__key);
      } catch (RemoteException e) {
         _EJS_s.setUncheckedException(e);
      } catch (RemoveException e) {
         _EJS_s.setCheckedException(e);
         throw e;
      } catch (Throwable e) {
         _EJS_s.setUncheckedException(e);
         throw new RemoteException("bean method raised unchecked exception", e);
      } finally {
         try {
            container.postInvoke(this, 3, _EJS_s);
         } finally {
            container.putEJSDeployedSupport(_EJS_s);
         }
      }

   }

   /**
    * Index 4, distinct from the Object overload so that the container can tell the two remove
    * calls apart.
    */
   public void remove(Handle __key) throws RemoteException, RemoveException {
      EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
      Object[] args = (Object[])null;

      try {
         if (container.doesJaccNeedsEJBArguments(this)) {
            args = new Object[1];
            args[0] = __key;
         }

         EJSStatelessTaskHomeBean_c2555039 beanRef = (EJSStatelessTaskHomeBean_c2555039)container.preInvoke(this, 4, _EJS_s, args);
         beanRef.remove(__key);
      } catch (RemoteException e) {
         _EJS_s.setUncheckedException(e);
      } catch (RemoveException e) {
         _EJS_s.setCheckedException(e);
         throw e;
      } catch (Throwable e) {
         _EJS_s.setUncheckedException(e);
         throw new RemoteException("bean method raised unchecked exception", e);
      } finally {
         try {
            container.postInvoke(this, 4, _EJS_s);
         } finally {
            container.putEJSDeployedSupport(_EJS_s);
         }
      }

   }
}
