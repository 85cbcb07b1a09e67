/*
 * Runs a scheduled durable-message check by rebuilding its inputs from the task's argument string
 * and passing them to BPDMessageEventHelper.durableInstanceCheck. Arguments holds the message id,
 * originating UCA id, candidate correlation strings, parameter output element and wait ids to
 * skip. toString turns these into an XML string and fromString reads such a string back, so
 * execute expects the task's arguments in the layout toString writes. The output element belongs
 * to whoever built the Arguments and is attached to a wrapper only for the length of toString.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.scheduler.FullTask;
import com.alvilin.server.scheduler.TaskExecutable;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

public class DurableMessageCheckTask implements TaskExecutable
{
    private final static Logger logCat = Logger.getLogger(DurableMessageCheckTask.class);

    /**
     * Parses the stored argument string and passes each field straight through; the final true is
     * the same fixed flag for every scheduled check.
     */
    public void execute(FullTask task) throws AlraNoException
    {
        Arguments args = Arguments.fromString(task.getArguments());

        BPDMessageEventHelper.durableInstanceCheck(args.getMsgId(),
                                                   args.getUcaId(),
                                                   args.getCorrelationStrings(),
                                                   args.getXmlOutput(),
                                                   args.getSkipWaitIds(),
                                                   true);
    }

    /**
     * Holds one check's inputs, built either from values directly or from the XML root that
     * toString writes; both paths use the same element and attribute names.
     */
    public static class Arguments
    {
        /**
         * identifier used to correlate this check to a particular call
         * to sendMessage()
         */
        private long msgId;

        /**
         * non-null Engine ID for the originating UCA.
         */
        private ID<POType.UCA> ucaId;

        /**
         * possibly empty non-null set of String representations of candidate
         * correlation keys.
         */
        private Set correlationStrings;

        /**
         * non-null Engine Element containing key-value pairs for the
         * parameters passed by this call to sendMessage()
         */
        private Element xmlOutput;

        /**
         * possibly empty set of wait ids to skip when looking for waits
         * to resume.
         */
        private Set skipWaitIds;


        /**
         * Names shared by toString and the Element constructor; changing one side alone breaks the
         * round trip between them.
         */
        private final static String ATTR_MSG_ID = "msgId";
        private final static String ATTR_UCA_ID = "ucaId";
        private final static String ATTR_ID = "id";
        private final static String ELEMENT_OUTPUT = "output";
        private final static String ELEMENT_CORRELATION = "correlation";
        private final static String ELEMENT_WAIT = "wait";

        public Arguments(long msgId, ID<POType.UCA> ucaId, Set correlationStrings,
                         Element xmlOutput, Set skipWaitIds)
        {
            this.msgId = msgId;
            this.ucaId = ucaId;
            this.correlationStrings = correlationStrings;
            this.xmlOutput = xmlOutput;
            this.skipWaitIds = skipWaitIds;
        }

        public long getMsgId()
        {
            return msgId;
        }

        public ID<POType.UCA> getUcaId()
        {
            return ucaId;
        }

        public Set getCorrelationStrings()
        {
            return correlationStrings;
        }

        public Set getSkipWaitIds()
        {
            return skipWaitIds;
        }

        public Element getXmlOutput()
        {
            return xmlOutput;
        }

        /**
         * Reads the layout toString writes: msgId and ucaId attributes, one output child whose
         * first child becomes xmlOutput, and any number of correlation and wait children. A
         * missing or non-numeric msgId, or an output element with no child, throws here. Skip ids
         * always come back as Long, so <wait id="7"/> gives 7L whatever type the set held before
         * writing.
         */
        public Arguments(Element root)
        {
            this.msgId = Long.valueOf(root.getAttributeValue(ATTR_MSG_ID)).longValue();
            this.ucaId = POType.UCA.cast(ID.fromExternalString(root.getAttributeValue(ATTR_UCA_ID)));

            Element output = root.getChild(ELEMENT_OUTPUT);
            xmlOutput = (Element) output.getChildren().get(0);

            correlationStrings = new HashSet();

            for(Iterator it = root.getChildren(ELEMENT_CORRELATION).iterator(); it.hasNext();)
            {
                Element correlation = (Element) it.next();
                correlationStrings.add(correlation.getText());
            }

            skipWaitIds = new HashSet();

            for(Iterator it = root.getChildren(ELEMENT_WAIT).iterator(); it.hasNext();)
            {
                Element wait = (Element) it.next();
                skipWaitIds.add(Long.valueOf(wait.getAttributeValue(ATTR_ID)));
            }
        }

        /**
         * Any failure while parsing or reading the XML, including exceptions from the constructor,
         * is logged and yields null instead of an exception.
         */
        public static Arguments fromString(String s)
        {
            try
            {
                SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                StringReader in = new StringReader(s);
                return new Arguments(saxBuilder.build(in).getRootElement());
            }
            catch (Exception e)
            {
                logCat.error("Exception parsing arguments string", e);
            }

            return null;
        }

        /**
         * Writes an args root with msgId and ucaId attributes, an output element wrapping
         * xmlOutput, one correlation element per string and one wait element per skip id; msgId 42
         * with skip id 7 gives msgId="42" and <wait id="7"/>. Correlation entries must be Strings
         * for the cast, and xmlOutput must have no parent on entry, since JDOM refuses to add
         * content that already has one.
         */
        @Override
        public String toString()
        {
            Element root = new Element("args");
            root.setAttribute(ATTR_MSG_ID, String.valueOf(msgId));
            root.setAttribute(ATTR_UCA_ID, ID.toExternalString(ucaId));

            Element output = new Element(ELEMENT_OUTPUT);
            root.addContent(output);
            output.addContent(xmlOutput);

            for(Iterator it = correlationStrings.iterator(); it.hasNext();)
            {
                Element correlation = new Element(ELEMENT_CORRELATION);
                Text text = new Text((String) it.next());
                correlation.addContent(text);
                root.addContent(correlation);
            }

            for(Iterator it = skipWaitIds.iterator(); it.hasNext();)
            {
                Element wait = new Element(ELEMENT_WAIT);
                wait.setAttribute(ATTR_ID, it.next().toString());
                root.addContent(wait);
            }

            String rc = XMLUtilities.getXMLAsString(root, false, false, true);
            // detach so xmlOutput can be attached to another parent later
            output.removeContent(xmlOutput);
            return rc;
        }
    }
}
