/*
 * Exposes the task operations of TaskInterface to remote callers by forwarding each call to a
 * TaskBean instance supplied by the inherited container. Each of the eighteen interface methods
 * follows the same sequence. It takes an EJSDeployedSupport from the container and packs the
 * arguments into an Object array only when the container reports that JACC needs them. It then
 * calls preInvoke with a fixed method index to get the bean and calls the bean method of the same
 * name. The finally block runs postInvoke with that same index and then hands the
 * EJSDeployedSupport back through putEJSDeployedSupport, even when postInvoke throws.
 * AlraNoException reaches the caller as a recorded checked exception, while any other Throwable is
 * recorded as unchecked and wrapped in a RemoteException.
 */
package com.alvilin.server.ejb.task;

import com.ibm.ejs.container.EJSWrapper;

/**
 * Method indices run from 0 to 17 in declaration order, one per operation; a method must pass the
 * same index to preInvoke and to postInvoke, so adding or reordering operations means keeping both
 * numbers in step inside each method.
 */
public class EJSRemoteStatelessTask_c2555039 extends EJSWrapper implements TaskInterface {
    /**
     * Uses index 0; __r stays null until the bean call returns, and the value is handed back only
     * after the finally block has run postInvoke and released __s.
     */
    public com.alvilin.data.ExtendedTaskSummary getTaskSummary(java.math.BigDecimal __p1, java.util.TimeZone __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        // __s is obtained before the try so that the finally block can always pass it to
        // postInvoke and then return it to the container, whichever branch runs.
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.ExtendedTaskSummary __r = null;
        try {
            // The argument array is built only when the container asks for it; otherwise preInvoke
            // receives null for the arguments.
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            // preInvoke returns the bean instance to call, which is cast to TaskBean; the
            // parameters go to the bean exactly as the caller passed them.
            __r = ((TaskBean)container.preInvoke(this, 0, __s, __args)).getTaskSummary(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            // AlraNoException is recorded as checked, which lets postInvoke treat it as an
            // application exception, and then reaches the caller unchanged.
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            // Any other Throwable, such as a runtime exception or an error, is recorded as
            // unchecked before it is wrapped, so postInvoke sees it as a system failure.
            __s.setUncheckedException(ex);
            // The original Throwable is kept as the cause, so remote callers only ever see the two
            // declared exception types.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // The nested try makes putEJSDeployedSupport run even when postInvoke itself throws,
            // so __s is always given back to the container.
            try
            {
            container.postInvoke(this, 0, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 1 and takes no parameters, so when JACC needs arguments preInvoke receives an
     * empty array rather than null.
     */
    public com.alvilin.data.HKStatistics getHouseKeepingStatistics() throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.HKStatistics __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { };
            // The statistics object comes straight from the bean with no conversion in this
            // method.
            __r = ((TaskBean)container.preInvoke(this, 1, __s, __args)).getHouseKeepingStatistics();
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 1, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 2; it returns a single Task for the given preference, String key and int value.
     */
    public com.alvilin.data.Task getDetail(com.alvilin.core.UserPreference __p1, String __p2, int __p3) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.Task __r = null;
        try {
            // The primitive __p3 is boxed with new Integer only for the argument array, while the
            // bean still receives the plain int.
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 , new Integer(__p3) };
            __r = ((TaskBean)container.preInvoke(this, 2, __s, __args)).getDetail(__p1, __p2, __p3);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 2, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 3 with two object parameters, which go into the argument array in parameter
     * order.
     */
    public com.alvilin.data.Task getDetailForward(com.alvilin.core.UserPreference __p1, String __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.Task __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            __r = ((TaskBean)container.preInvoke(this, 3, __s, __args)).getDetailForward(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 3, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 4; the single BigDecimal parameter becomes a one-element argument array when JACC
     * needs it.
     */
    public com.alvilin.data.TaskAttachment getTaskAttachmentData(java.math.BigDecimal __p1) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.TaskAttachment __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 };
            __r = ((TaskBean)container.preInvoke(this, 4, __s, __args)).getTaskAttachmentData(__p1);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 4, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 5; the bean's TaskAttachment array is returned as the bean gave it, with no
     * copying or filtering in this method.
     */
    public com.alvilin.data.TaskAttachment[] getTaskAttachments(String __p1, com.alvilin.core.UserPreference __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.TaskAttachment[] __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            __r = ((TaskBean)container.preInvoke(this, 5, __s, __args)).getTaskAttachments(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 5, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 6 and has five parameters, so the argument array holds five entries in parameter
     * order.
     */
    public com.alvilin.data.TaskCreationResult forwardTask(String __p1, com.alvilin.data.Task __p2, Boolean __p3, boolean __p4, com.alvilin.core.UserPreference __p5) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.TaskCreationResult __r = null;
        try {
            // __p3 is already a Boolean object and goes in as is, while the primitive __p4 is
            // boxed with new Boolean; the array therefore holds two Boolean entries, at positions
            // 2 and 3.
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 , __p3 , new Boolean(__p4) , __p5 };
            __r = ((TaskBean)container.preInvoke(this, 6, __s, __args)).forwardTask(__p1, __p2, __p3, __p4, __p5);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 6, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 7; the Task, Boolean and UserPreference are passed through in that order and the
     * bean's TaskCreationResult is returned.
     */
    public com.alvilin.data.TaskCreationResult newTask(com.alvilin.data.Task __p1, Boolean __p2, com.alvilin.core.UserPreference __p3) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.TaskCreationResult __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 , __p3 };
            __r = ((TaskBean)container.preInvoke(this, 7, __s, __args)).newTask(__p1, __p2, __p3);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 7, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 8; it differs from newTask by the leading String parameter, which becomes the
     * first element of the argument array.
     */
    public com.alvilin.data.TaskCreationResult replyTask(String __p1, com.alvilin.data.Task __p2, Boolean __p3, com.alvilin.core.UserPreference __p4) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.TaskCreationResult __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 , __p3 , __p4 };
            __r = ((TaskBean)container.preInvoke(this, 8, __s, __args)).replyTask(__p1, __p2, __p3, __p4);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 8, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 9 and, like getHouseKeepingStatistics, passes an empty argument array when JACC
     * needs arguments.
     */
    public com.alvilin.data.TaskPriority[] getAllTaskPriority() throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        com.alvilin.data.TaskPriority[] __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { };
            __r = ((TaskBean)container.preInvoke(this, 9, __s, __args)).getAllTaskPriority();
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 9, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 10; the BigDecimal returned by the bean is passed back to the caller unchanged.
     */
    public java.math.BigDecimal setTaskAttachment(com.alvilin.data.TaskAttachment __p1, com.alvilin.core.UserPreference __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        java.math.BigDecimal __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            __r = ((TaskBean)container.preInvoke(this, 10, __s, __args)).setTaskAttachment(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 10, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 11; the result is a JDOM Document built by the bean, returned only after
     * postInvoke has completed.
     */
    public org.jdom.Document getTaskHistory(String __p1, com.alvilin.core.UserPreference __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        org.jdom.Document __r = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            __r = ((TaskBean)container.preInvoke(this, 11, __s, __args)).getTaskHistory(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 11, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Uses index 12; because the operation returns nothing there is no result variable, but the
     * exception recording and the cleanup in finally are the same as in the value-returning
     * methods.
     */
    public void addTaskAttachment(String __p1, java.math.BigDecimal __p2, com.alvilin.core.UserPreference __p3) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 , __p3 };
            ((TaskBean)container.preInvoke(this, 12, __s, __args)).addTaskAttachment(__p1, __p2, __p3);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            // Recording the checked exception before rethrowing lets postInvoke see that this call
            // ended with an application exception.
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 12, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Uses index 13 with a String and a UserPreference; nothing is returned to the caller.
     */
    public void closeTask(String __p1, com.alvilin.core.UserPreference __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            ((TaskBean)container.preInvoke(this, 13, __s, __args)).closeTask(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            // Wrapping here means a failure inside the bean reaches the remote caller as a
            // RemoteException, never as the bare runtime exception.
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 13, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Uses index 14; the argument layout matches closeTask, but the bean method called is
     * deleteTask.
     */
    public void deleteTask(String __p1, com.alvilin.core.UserPreference __p2) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 };
            ((TaskBean)container.preInvoke(this, 14, __s, __args)).deleteTask(__p1, __p2);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 14, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Uses index 15; the List is placed into the argument array as a single element and is not
     * expanded into its items.
     */
    public void deleteTaskAttachments(java.util.List __p1) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 };
            ((TaskBean)container.preInvoke(this, 15, __s, __args)).deleteTaskAttachments(__p1);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 15, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Uses index 16; the int parameter is boxed with new Integer for the argument array, while the
     * bean receives the primitive.
     */
    public void doHouseKeeping(int __p1) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { new Integer(__p1) };
            ((TaskBean)container.preInvoke(this, 16, __s, __args)).doHouseKeeping(__p1);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            container.postInvoke(this, 16, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Uses index 17, the last index; the String, List and UserPreference go into the argument
     * array in parameter order.
     */
    public void removeTaskAttachments(String __p1, java.util.List __p2, com.alvilin.core.UserPreference __p3) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
        com.ibm.ejs.container.EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object __args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                 __args = new Object[] { __p1 , __p2 , __p3 };
            ((TaskBean)container.preInvoke(this, 17, __s, __args)).removeTaskAttachments(__p1, __p2, __p3);
        } catch (java.rmi.RemoteException ex) {
            __s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            __s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            __s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try
            {
            // The index here must match the 17 given to preInvoke in the same method.
            container.postInvoke(this, 17, __s);
            } finally
            {
            container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Does no setup of its own; the container field used by every method is inherited from
     * EJSWrapper and is not assigned here.
     */
    public EJSRemoteStatelessTask_c2555039() throws java.rmi.RemoteException {
    }
}
