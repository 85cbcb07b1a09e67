/*
 * Stamps WS-Addressing headers onto each outgoing SOAP message as an Axis handler. Each invoke
 * reads the destination from the transport.url property and the action from the SOAP action URI of
 * the shared MessageContext, and generates a new "uuid:"-prefixed message id. It declares the wsa
 * prefix on the envelope if needed and then appends the header entries in a fixed order. Any SAAJ
 * failure is rethrown as an AxisFault.
 */
package alrano.connector;

import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.components.uuid.UUIDGen;
import org.apache.axis.components.uuid.UUIDGenFactory;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeader;
import org.apache.axis.message.SOAPHeaderElement;

public class AddressingHandler extends BasicHandler {
	// Adds the WS-Addressing To, MessageID, Action and ReplyTo elements to the
	// header of the outgoing message.
	public static final String WSA_NAMESPACE = "http://www.w3.org/2005/08/addressing";
	public static final String WSA_PREFIX = "wsa";
	public static final String ANONYMOUS_ADDRESS = WSA_NAMESPACE
			+ "/anonymous";
	public static final String TO_ELEMENT = "To";
	public static final String MESSAGE_ID_ELEMENT = "MessageID";
	public static final String ACTION_ELEMENT = "Action";
	public static final String REPLY_TO_ELEMENT = "ReplyTo";
	public static final String ADDRESS_ELEMENT = "Address";

	/**
	 * One generator per handler instance; nextUUID is called on every invoke, so each message gets
	 * a fresh MessageID.
	 */
	private UUIDGen uuidGen = UUIDGenFactory.getUUIDGen();

	public void invoke(MessageContext messageContext) throws AxisFault {
		try {
			String to = messageContext.getStrProp("transport.url");
			String messageId = "uuid:" + uuidGen.nextUUID();
			String action = messageContext.getSOAPActionURI();
			SOAPEnvelope envelope = (SOAPEnvelope) messageContext.getMessage()
					.getSOAPPart().getEnvelope();
			// The prefix is declared only when it resolves to no namespace on the envelope, so an
			// existing wsa binding is reused rather than declared twice.
			if (envelope.getNamespaceURI(WSA_PREFIX) == null)
				envelope.addNamespaceDeclaration(WSA_PREFIX, WSA_NAMESPACE);
			SOAPHeader header = (SOAPHeader) messageContext.getMessage()
					.getSOAPHeader();
			SOAPHeaderElement toElement = (SOAPHeaderElement) header
					.addChildElement(TO_ELEMENT, WSA_PREFIX);
			// Under SOAP rules, mustUnderstand false means a receiver that does not process
			// WS-Addressing may ignore the entry instead of faulting; the same pair of settings is
			// repeated for every entry.
			toElement.setMustUnderstand(false);
			toElement.setActor(null);
			toElement.addTextNode(to);
			SOAPHeaderElement messageIdElement = (SOAPHeaderElement) header
					.addChildElement(MESSAGE_ID_ELEMENT, WSA_PREFIX);
			messageIdElement.setMustUnderstand(false);
			messageIdElement.setActor(null);
			messageIdElement.addTextNode(messageId);
			SOAPHeaderElement actionElement = (SOAPHeaderElement) header
					.addChildElement(ACTION_ELEMENT, WSA_PREFIX);
			actionElement.setMustUnderstand(false);
			actionElement.setActor(null);
			actionElement.addTextNode(action);
		
			// The <wsa:ReplyTo> header holds the endpoint to which the
			// server's reply should be sent.
			SOAPHeaderElement replyToElement = (SOAPHeaderElement) header
					.addChildElement(REPLY_TO_ELEMENT, WSA_PREFIX);
			replyToElement.setMustUnderstand(false);
			replyToElement.setActor(null);
			// ReplyTo takes a nested wsa:Address rather than text; the anonymous address asks for
			// the reply on the same connection.
			replyToElement.addChildElement(ADDRESS_ELEMENT, WSA_PREFIX)
					.addTextNode(ANONYMOUS_ADDRESS);

		} catch (SOAPException soapException) {
			// Wrapping keeps the SOAPException as cause, so the Axis chain sees a normal fault.
			throw new AxisFault("AddressingHandler", soapException);
		}
	}
}
