/*
 * CORBA client stub that lets a caller invoke execute on a UnaryFunction, either remotely over
 * RMI-IIOP or directly on a servant in the same ORB. Each pass of the loop checks Util.isLocal and
 * takes the remote or local path. The loop starts again when the ORB asks for remarshalling or
 * when no local servant is returned. Classes needed for unmarshalling and servant lookup are
 * loaded on first use and cached in two static fields.
 */
package com.gartaro.langutil.templates;

import java.rmi.Remote;

public class _UnaryFunction_Stub extends javax.rmi.CORBA.Stub
	implements com.gartaro.langutil.templates.UnaryFunction, Remote
{

	/**
	 * Repository id returned by _ids so the ORB can match the remote type.
	 */
	private static final String[] _type_ids =
	{
		"RMI:com.gartaro.langutil.templates.UnaryFunction:0000000000000000"
	};

	public String[] _ids()
	{
		return _type_ids;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, which is unchecked and needs no throws
	 * clause.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class _class0 = null;
	static Class _class1 = null;

	public java.lang.Object execute(java.lang.Object arg0) throws java.lang.Throwable
	{
		while (true)
		{
			if (!javax.rmi.CORBA.Util.isLocal(this))
			{
				org.omg.CORBA_2_3.portable.InputStream in = null;
				try
				{
					// System exceptions raised while reading an application exception are mapped as well
					try
					{
						org.omg.CORBA.portable.OutputStream out = _request("execute", true);
						// The argument is written as an any, so its runtime type travels with it;
						// the result is read back the same way.
						javax.rmi.CORBA.Util.writeAny(out, arg0);
						in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(out);
						java.lang.Object $result = javax.rmi.CORBA.Util.readAny(in);
						return $result;
					}
					catch (org.omg.CORBA.portable.ApplicationException $ex)
					{
						in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
						String _id = in.read_string();
						// Only the Throwable repository id is unmarshalled as an application
						// exception; any other id becomes an UnexpectedException carrying that id.
						if (_id.equals("IDL:java/lang/ThrowableEx:1.0"))
						{
							throw (java.lang.Throwable) in.read_value((_class0 != null)?_class0:(_class0 = loadClass("java.lang.Throwable")));
						}
						else
						{
							throw new java.rmi.UnexpectedException(_id);
						}
					}
					catch (org.omg.CORBA.portable.RemarshalException $ex)
					{
						// the request has to be sent again
						continue;
					}
				}
				catch (org.omg.CORBA.SystemException $ex)
				{
					throw javax.rmi.CORBA.Util.mapSystemException($ex);
				}
				finally
				{
					// Releases the reply stream on every exit from the remote path, including when
					// in is still null.
					_releaseReply(in);
				}
			}
			else
			{
				org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke("execute", (_class1 != null)?_class1:(_class1 = loadClass("com.gartaro.langutil.templates.UnaryFunction")));
				// A null servant means the local call cannot go ahead now, so the loop starts over
				// and checks again whether the object is local.
				if ($so == null) continue;

				try
				{
					// The argument and the result are copied through the ORB, so caller and
					// servant don't share mutable objects, just as they wouldn't across a remote
					// call.
					java.lang.Object arg0_copy = javax.rmi.CORBA.Util.copyObject(arg0, _orb());
					java.lang.Object $result = javax.rmi.CORBA.Util.copyObject(((com.gartaro.langutil.templates.UnaryFunction) $so.servant).execute(arg0_copy), _orb());
					return $result;
				}
				catch (java.lang.Throwable $ex)
				{
					java.lang.Throwable $ex_copy = (java.lang.Throwable) javax.rmi.CORBA.Util.copyObject($ex, _orb());
					if ($ex_copy instanceof java.lang.Throwable) throw $ex_copy;
					throw javax.rmi.CORBA.Util.wrapException($ex_copy);
				}
				finally
				{
					// Ends the local invocation on every exit path.
					_servant_postinvoke($so);
				}
			}
		}
	}

}
