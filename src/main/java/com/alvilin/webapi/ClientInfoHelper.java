package com.alvilin.webapi;

import com.ibm.icu.util.ULocale;
import com.alvilin.core.BuildIdentifier;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.PrefixedQName;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Builds and reads the ClientInfo SOAP header; every element name lives in the webapi namespace,
 * and the time zone travels as a fixed UTC offset string rather than a zone ID.
 */
public class ClientInfoHelper {

    private static QName CLIENT_INFO = new QName("http://webapi.alvilin.com",
        "ClientInfo");
    private static QName TIME_ZONE = new QName("http://webapi.alvilin.com",
        "TimeZone");
    private static QName LOCALE = new QName("http://webapi.alvilin.com",
        "Locale");
    private static QName ACCEPTS_TIME_ZONE = new QName("http://webapi.alvilin.com",
        "AcceptsTimeZone");
    private static QName VERSION = new QName("http://webapi.alvilin.com",
            "Version");
    private static QName SAFELY_IGNORES_EXTRA_XML = new QName("http://webapi.alvilin.com",
            "SafelyIgnoresExtraXml");

    /**
     * Creates new info using default time zone and locale, true for acceptsTimeZone,
     * the build version and false for safelyIgnoresExtraXml
     * 
     * @return new info instance
     */

    public static ClientInfo newInstance() {
        TimeZone timeZone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        return newInstance(timeZone, locale, true, BuildIdentifier.getVersion(), Boolean.FALSE);
    }

    /**
     * Creates new info using the given time zone, locale and acceptsTimeZone,
     * the build version and false for safelyIgnoresExtraXml
     * 
     * @return new info instance
     */
    public static ClientInfo newInstance(TimeZone timeZone, Locale locale,
            boolean acceptsTimeZone) {
        return newInstance(timeZone, locale, acceptsTimeZone,  BuildIdentifier.getVersion(), Boolean.FALSE);
    }

    /**
     * Creates new info from the given values; the time zone is stored as its
     * current offset in the form "+HH:MM" or "-HH:MM"
     * 
     * @return new info instance
     */
    public static ClientInfo newInstance(TimeZone timeZone, Locale locale,
                                         boolean acceptsTimeZone, String version, Boolean safelyIgnoresExtraXml) {
        // Only the offset at this instant is kept, so daylight-saving rules are lost; a zone at
        // +01:00 in winter is sent as "+02:00" in summer.
        int offset = timeZone.getOffset(System.currentTimeMillis());

        String sign = "+";

        // The sign is split off first so the division below works on a positive value; dividing a
        // negative offset would give negative parts that format as "-05:-30".
        if (offset < 0) {
            offset = -offset;
            sign = "-";
        }

        int hours = offset / (60 * 60 * 1000);
        // Takes the whole minutes left over after the hours; 19800000 ms gives 5 hours, 30 minutes
        // and "+05:30". Seconds are dropped.
        int minutes = (offset - hours * 60 * 60 * 1000) / (60 * 1000);

        // The "00" pattern pads each part to at least two digits, so 5 hours prints as "05".
        DecimalFormat twoDigits = new DecimalFormat("00");

        String timeZoneString = sign + twoDigits.format(hours) + ":"
                + twoDigits.format(minutes);

        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setTimeZone(timeZoneString);
        clientInfo.setLocale(locale.toString());
        clientInfo.setAcceptsTimeZone(acceptsTimeZone);
        clientInfo.setVersion(version);
        clientInfo.setSafelyIgnoresExtraXml(safelyIgnoresExtraXml);

        return clientInfo;
    }

    /**
     * Reads the ClientInfo header out of the SOAPHeader
     * 
     * @return the parsed client info, or null if the header has no ClientInfo element
     */

    public static ClientInfo parseHeader(SOAPHeader header) {
        ClientInfo clientInfo = null;
        // Only the first ClientInfo element is read; any further ones are ignored.
        Iterator iterator = header.getChildElements(new PrefixedQName(CLIENT_INFO));
        if (iterator.hasNext()) {
            SOAPHeaderElement clientInfoElement = (SOAPHeaderElement)iterator.next();
            MessageElement timeZoneElement = clientInfoElement.getChildElement(TIME_ZONE);
            MessageElement localeElement = clientInfoElement.getChildElement(LOCALE);
            MessageElement acceptsTimeZoneElement = clientInfoElement.getChildElement(ACCEPTS_TIME_ZONE);
            MessageElement versionElement = clientInfoElement.getChildElement(VERSION);
            MessageElement safelyIgnoresExtraXmlElement = clientInfoElement.getChildElement(SAFELY_IGNORES_EXTRA_XML);

            clientInfo = new ClientInfo();
            // TimeZone, Locale and AcceptsTimeZone are treated as required, and a missing one ends
            // in a NullPointerException here. Version and SafelyIgnoresExtraXml are optional and
            // become null when absent.
            clientInfo.setTimeZone(timeZoneElement.getValue());
            clientInfo.setLocale(localeElement.getValue());
            // parseBoolean yields false for any text other than "true", ignoring case.
            clientInfo.setAcceptsTimeZone(Boolean.parseBoolean(acceptsTimeZoneElement.getValue()));

            clientInfo.setVersion(versionElement != null ? versionElement.getValue() : null);
            clientInfo.setSafelyIgnoresExtraXml(safelyIgnoresExtraXmlElement != null ?
                    Boolean.valueOf(safelyIgnoresExtraXmlElement.getValue()) : null);
        }
        return clientInfo;
    }

    /**
     * Creates a header element using the clientInfo
     * 
     * @return the SOAPHeaderElement
     * @throws SOAPException
     */

    public static SOAPHeaderElement createHeaderElement(ClientInfo clientInfo) throws SOAPException {
        SOAPHeaderElement clientInfoHeaderElement = new SOAPHeaderElement(CLIENT_INFO);

        // Children are added by local name only, while parseHeader looks them up by the namespaced
        // QName.
        SOAPElement timeZoneElement = clientInfoHeaderElement.addChildElement(TIME_ZONE.getLocalPart());
        timeZoneElement.addTextNode(clientInfo.getTimeZone());

        SOAPElement localeElement = clientInfoHeaderElement.addChildElement(LOCALE.getLocalPart());
        localeElement.addTextNode(clientInfo.getLocale());

        SOAPElement acceptsTimeZoneElement = clientInfoHeaderElement.addChildElement(ACCEPTS_TIME_ZONE.getLocalPart());
        acceptsTimeZoneElement.addTextNode(String.valueOf(clientInfo.isAcceptsTimeZone()));

        // Optional elements are written only when set, which keeps the header readable by a peer
        // that expects just the three required ones.
        if (clientInfo.getVersion() != null) {
            SOAPElement versionElement = clientInfoHeaderElement.addChildElement(VERSION.getLocalPart());
            versionElement.addTextNode(clientInfo.getVersion());
        }

        if (clientInfo.getSafelyIgnoresExtraXml() != null) {
            SOAPElement versionElement = clientInfoHeaderElement.addChildElement(SAFELY_IGNORES_EXTRA_XML.getLocalPart());
            versionElement.addTextNode(String.valueOf(clientInfo.getSafelyIgnoresExtraXml()));
        }

        return clientInfoHeaderElement;
    }

    /**
     * Converts the time zone string from the clientInfoHeader into a TimeZone
     * 
     * @return the time zone
     */

    public static TimeZone getTimeZone(ClientInfo clientInfo) {
        // Prefixing "GMT" turns "+05:30" into the custom ID "GMT+05:30". An unparseable string
        // makes TimeZone fall back to GMT without error.
        return TimeZone.getTimeZone("GMT" + clientInfo.getTimeZone());
    }

    /**
     * Parses the locale string from the clientInfoHeader into a Locale
     * 
     * @return the locale
     */

    public static Locale getLocale(ClientInfo clientInfo) {
        // ICU parses the locale string that Locale.toString produced on the sending side, such as
        // "en_US".
        ULocale uLocale = new ULocale(clientInfo.getLocale());
        return uLocale.toLocale();
    }

    /**
     * Copies only time zone, locale and acceptsTimeZone; version and safelyIgnoresExtraXml are not
     * carried over.
     */
    public static com.alvilin.server.ejb.externalclient.ClientInfo toServerClientInfo(ClientInfo clientInfo) {
        com.alvilin.server.ejb.externalclient.ClientInfo answer = new com.alvilin.server.ejb.externalclient.ClientInfo();
        answer.setTimeZone(getTimeZone(clientInfo));
        answer.setLocale(getLocale(clientInfo));
        answer.setAcceptsTimeZone(clientInfo.isAcceptsTimeZone());
        return answer;
    }


}
