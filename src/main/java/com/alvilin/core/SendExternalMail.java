/*
 * Builds and sends one multipart email over SMTP. The constructor fixes the SMTP host in a mail
 * session, setMimeMsg picks the body's content type (HTML unless changed), and execute assembles
 * sender, recipients, body and attachments before handing the message to Transport.
 */
package com.alvilin.core;

import com.alvilin.data.TaskAttachment;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.mail.ByteArrayDataSource;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SendExternalMail
{
	private static final Category logCat = Logger.getLogger(SendExternalMail.class.getName());

	private static final String MAILER = "LSWMailer";
	private Session session = null;
	private String mimeMsg = "text/html";

	public SendExternalMail(String mailHost) {
		// The host is written into the JVM-wide system properties, and Session.getDefaultInstance
		// returns the shared default session, which is built from these properties only on its
		// first call in the JVM.
		Properties props = System.getProperties();
		if (logCat.isDebugEnabled()) {
			logCat.debug("Mail host set to " + mailHost);
		}
		props.put("mail.smtp.host", mailHost);
		session = Session.getDefaultInstance(props, null);
	}

	public void setDebug(boolean debug) {
		session.setDebug(debug);
	}
	
	public void setMimeMsg(String v_mimeMsg) {
		mimeMsg = v_mimeMsg;
	}

public void execute(String to, String fromName, String fromEmail, String cc, String bcc, String subject, String body, TaskAttachment[] attachments) throws Exception
{
	if (logCat.isDebugEnabled()) {
		logCat.debug("SendExternalMail.execute(...) to <" + to + "> from <" + fromName + ", " + fromEmail + "> subject <" + subject + "> body <" + body + ">");
	}

	Message msg = new MimeMessage(session);

	// With name and address the name becomes the personal part; with only a name it is parsed as
	// the whole address, quoted unless already quoted; with neither, setFrom() takes the local
	// address from the session properties.
	if (fromName != null)
	{
		if (fromEmail != null)
		{
            msg.setFrom(new InternetAddress(fromEmail, fromName));
		}
		else
		{
            if (fromName.startsWith("\"") && fromName.endsWith("\"")) {
                msg.setFrom(new InternetAddress(fromName));
            } else {
                // The fromName may contain a comma. Put in quotes to work
                msg.setFrom(new InternetAddress("\"" + fromName + "\""));
            }
		}
	}
	else
	{
		msg.setFrom();
	}
	
	InternetAddress[] recArray = InternetAddress.parse(to, false);

	msg.setRecipients(Message.RecipientType.TO, recArray);
		
	if (cc != null)
	{
		recArray = InternetAddress.parse(cc, false);
		msg.setRecipients(Message.RecipientType.CC, recArray);
	}
	
	if (bcc != null)
	{
		recArray = InternetAddress.parse(bcc, false);
		msg.setRecipients(Message.RecipientType.BCC, recArray);
	}
	
	msg.setSubject(subject);
	msg.setHeader("X-Mailer", MAILER);
	msg.setSentDate(new Date());
		
	// The text body is always the first part; each attachment follows as its own part carrying its
	// data, content type and file name.
	MimeBodyPart mbp = new MimeBodyPart();
	mbp.setDataHandler(new DataHandler(body, this.mimeMsg));
	Multipart mp = new MimeMultipart();
	mp.addBodyPart(mbp);
		
	if (attachments != null)
	{
		for (int i = 0; i < attachments.length; i++)
		{
			TaskAttachment attach = attachments[i];
			mbp = new MimeBodyPart();
			mbp.setDataHandler(new DataHandler(new ByteArrayDataSource(attach.getData(), attach.getContentType())));
			mbp.setFileName(attach.getFileName());
			mp.addBodyPart(mbp);
		}
	}
		
	msg.setContent(mp);
	// Send failures propagate to the caller as exceptions.
	Transport.send(msg);
	if (logCat.isDebugEnabled()) {
		logCat.debug("execute(...) mail sent");
	}
}


}//end of class
