/*
 * Turns any exception raised in a JUnit test into a test failure. handleException rethrows the
 * error so it can branch on its type. It unwraps RemoteException details and
 * BeanSerializationException causes recursively and passes AssertionFailedError straight through.
 * Everything else goes to logExceptionAndFail, which logs it and calls Assert.fail.
 */
package com.alvilin.server.eai.util;

import com.alvilin.server.eai.engine.BeanSerializationException;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Class for use in the handling of exceptions in JUnit tests.
 */
public class JUnitExceptionHandler {
	private static final Category cat = Logger.getLogger(JUnitExceptionHandler.class.getName());

	public static void handleException(Throwable theError) throws AssertionFailedError {
		try {
			// Rethrowing lets the catch clauses below pick a branch by the exception's runtime
			// type.
			throw theError;
		} catch (RemoteException re) {
			if (re.detail != null) {
				handleException(re.detail);
			} else {
				logExceptionAndFail("Remote Exception.", re.detail);
			}
		} catch (EJBException ejbe) {
			logExceptionAndFail("Unexpected EJB Exception caused by: " + ejbe.getCausedByException().getMessage(), ejbe.getCausedByException());
		} catch (BeanSerializationException bse) {
			if (bse.getCause() != null) {
				handleException(bse.getCause());
			} else {
				logExceptionAndFail("BeanSerializationException.", bse.getCause());
			}
		} catch (AssertionFailedError afe) {
			throw afe; //Pass this back up to JUnit.
		} catch (Throwable t) {
			logExceptionAndFail("Unexpected Error.", t);
		}
	}

	public static void logExceptionAndFail(String message, Throwable t) {
		cat.error(message, t);
		System.out.println(message);
		if (t != null) {
			t.printStackTrace();
		}
		// Assert.fail throws AssertionFailedError; the message ends with t's toString, or with
		// "null" when t is null.
		Assert.fail(message + t);
	}

}
