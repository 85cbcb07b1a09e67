package alrano;

import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.utility.WLELoggerUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.ServiceFactory;
import org.apache.axis.message.SOAPEnvelope;
import org.xml.sax.SAXException;

public class SOAPMessageConnector
{
	/**
	 * UTF-8 is the encoding the shorter overloads use for the input envelope.
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";

	private static final Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
	/**
	 * Passed to logp as the source class name for the FINE trace.
	 */
	private static final String CLASS_NAME = SOAPMessageConnector.class.getName();

	/**
	 * Calls the web service at the given address and returns its response. If the service cannot be located, or some
	 * other error occurs during the service call, an exception will be thrown
	 * 
	 * @param wsdl The full URL of a WSDL file that describes the service being called
	 * @param serviceNS The namespace of the service specified within the WSDL file
	 * @param serviceName The name of the service specified within the WSDL file
	 * @param address The address at which the service resides
	 * @param inputEnvelope The full SOAP envelope representing the input to the service
	 * @return The service's response
	 * @throws MalformedURLException
	 * @throws ServiceException
	 * @throws SAXException
	 * @throws RemoteException
	 */
	public String callWebService(String wsdl, String serviceNS, String serviceName, String address, String inputEnvelope)
			throws MalformedURLException, ServiceException, SAXException, RemoteException
	{

		// A null soapAction means no SOAPAction is sent.
		return callWebService(wsdl, serviceNS, serviceName, address, inputEnvelope, null);
	}

	/**
	 * Calls the web service at the given address and returns its response. If the service cannot be located, or some
	 * other error occurs during the service call, an exception will be thrown
	 * 
	 * @param wsdl The full URL of a WSDL file that describes the service being called
	 * @param serviceNS The namespace of the service specified within the WSDL file
	 * @param serviceName The name of the service specified within the WSDL file
	 * @param address The address at which the service resides
	 * @param inputEnvelope The full SOAP envelope representing the input to the service
	 * @param soapAction The SOAP action to be passed in to the target web service
	 * @return The service's response
	 * @throws MalformedURLException
	 * @throws ServiceException
	 * @throws SAXException
	 * @throws RemoteException
	 */
	public String callWebService(String wsdl, String serviceNS, String serviceName, String address, String inputEnvelope,
			String soapAction)
			throws MalformedURLException, ServiceException, SAXException, RemoteException
	{

		// A null username and password mean no credentials are set on the call.
		return callWebService(wsdl, serviceNS, serviceName, address, inputEnvelope, soapAction, null, null);
	}

	/**
	 * Calls the web service at the given address and returns its response. If the service cannot be located, or some
	 * other error occurs during the service call, an exception will be thrown
	 * 
	 * @param wsdl The full URL of a WSDL file that describes the service being called
	 * @param serviceNS The namespace of the service specified within the WSDL file
	 * @param serviceName The name of the service specified within the WSDL file
	 * @param address The address at which the service resides
	 * @param inputEnvelope The full SOAP envelope representing the input to the service
	 * @param soapAction The SOAP action to be passed in to the target web service
	 * @param username The name of user to access web service with
	 * @param password The user's password
	 * @return The service's response
	 * @throws MalformedURLException
	 * @throws ServiceException
	 * @throws SAXException
	 * @throws RemoteException
	 */
	public String callWebService(String wsdl, String serviceNS, String serviceName, String address, String inputEnvelope,
			String soapAction, String username, String password)
			throws MalformedURLException, ServiceException, SAXException, RemoteException
	{

		// Callers that give no charset get DEFAULT_CHARSET here rather than the platform default.
		// The platform default applies only when null is passed explicitly to the full overload.
		return callWebService(wsdl, serviceNS, serviceName, address, inputEnvelope, soapAction, username, password,
				DEFAULT_CHARSET);
	}

	/**
	 * Calls the web service at the given address and returns its response. If the service cannot be located, or some
	 * other error occurs during the service call, an exception will be thrown
	 * 
	 * @param wsdl The full URL of a WSDL file that describes the service being called
	 * @param serviceNS The namespace of the service specified within the WSDL file
	 * @param serviceName The name of the service specified within the WSDL file
	 * @param address The address at which the service resides
	 * @param inputEnvelope The full SOAP envelope representing the input to the service
	 * @param soapAction The SOAP action to be passed in to the target web service
	 * @param username The name of user to access web service with
	 * @param password The user's password
	 * @param charset Character set used to encode the input envelope
	 * @return The service's response
	 * @throws MalformedURLException
	 * @throws ServiceException
	 * @throws SAXException
	 * @throws RemoteException
	 */
	public String callWebService(String wsdl, String serviceNS, String serviceName, String address, String inputEnvelope,
			String soapAction, String username, String password, String charset)
			throws MalformedURLException, ServiceException, SAXException, RemoteException
	{

		// The WSDL URL is parsed outside the try block, so a malformed wsdl string throws
		// MalformedURLException without the error being logged; a malformed address is logged by
		// the catch below.
		URL wsdlURL = new URL(wsdl);
		final String METHOD_NAME = "callWebService";
		try
		{
			ServiceFactory serviceFactory = new ServiceFactory();
			// The casts rely on the Axis ServiceFactory returning Axis Service and Call instances.
			Service service = (Service) serviceFactory.createService(wsdlURL, new QName(serviceNS, serviceName));
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(address));

			// A null username, password or soapAction leaves the Call's own default in place
			// instead of setting an empty value.
			if (username != null)
			{
				call.setUsername(username);
			}
			if (password != null)
			{
				call.setPassword(password);
			}
			// SOAPAction use is switched on only when an action is given.
			if (soapAction != null)
			{
				call.setUseSOAPAction(true);
				call.setSOAPActionURI(soapAction);
			}

			byte[] inputEnvelopeBytes;
			if(charset != null)
			{
				try
				{
					// A null inputEnvelope throws NullPointerException here. Runtime exceptions
					// are not caught below, so they propagate without being logged.
					inputEnvelopeBytes = inputEnvelope.getBytes(charset);
				}
				catch (UnsupportedEncodingException ex)
				{
					// An unknown charset name is wrapped as SAXException so the method keeps its
					// declared throws list. The SAXException catch below then logs it and rethrows
					// it like a parse failure.
					throw new SAXException(ex.toString(), ex);
				}
			}
			else
			{
				// A null charset falls back to the platform default encoding, so the bytes sent
				// can differ between hosts for non-ASCII envelopes.
				inputEnvelopeBytes = inputEnvelope.getBytes();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(inputEnvelopeBytes);
			// The envelope is parsed from bytes rather than the String, so the charset chosen
			// above decides how the XML text is decoded.
			SOAPEnvelope env = new SOAPEnvelope(bais);

			// The guard skips building the full envelope text when FINE logging is off.
			if (logger.isLoggable(Level.FINE))
				logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "SOAPMessageConnector: invoke: envelope=\n" + env.toString());

			return call.invoke(env).toString();
		}
		catch (ServiceException excp)
		{
			// Every catch logs the service coordinates with the same message key and rethrows the
			// original exception unchanged, so callers see the same type the method declares.
			WLELoggerUtils.logError(logger, "EXCEPTION_INVOKE_SERVICE", new Object[] { excp, serviceName, serviceNS, address, wsdl }, excp);
			throw excp;
		}
		catch (MalformedURLException excp)
		{
			WLELoggerUtils.logError(logger, "EXCEPTION_INVOKE_SERVICE", new Object[] { excp, serviceName, serviceNS, address, wsdl }, excp);
			throw excp;
		}
		catch (SAXException excp)
		{
			WLELoggerUtils.logError(logger, "EXCEPTION_INVOKE_SERVICE", new Object[] { excp, serviceName, serviceNS, address, wsdl }, excp);
			throw excp;
		}
		catch (RemoteException excp)
		{
			WLELoggerUtils.logError(logger, "EXCEPTION_INVOKE_SERVICE", new Object[] { excp, serviceName, serviceNS, address, wsdl }, excp);
			throw excp;
		}
	}
}
