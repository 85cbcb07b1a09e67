/*
 * Converts model values to and from JDOM elements in matching pairs: each toXML overload writes
 * one kind of value, and a matching ...FromXML method reads it back. Simple values such as
 * strings, numbers, dates, booleans and IDs are stored as the text of the element the caller
 * passes, which replaces its content, so each such value needs its own element. Object IDs,
 * locations, sizes and string arrays are instead added as named child elements of the parent, and
 * their readers look that child up again. Readers that find a required child missing throw
 * BpmnException with pathToRoot of the element they searched. Distributions, metric settings and
 * office integration objects write and read their own content.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.bpd.model.view.BPDViewLocation;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.analysis.Distribution;
import com.alvilin.data.analysis.DistributionImpl;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * Collection of static methods for writing properties to XML and
 * for constructing model objects from their XML representation.
 */
public class XMLHelper {

    /**
     * Adds <BpmnObjectId id="..."/> as a new child of parent, so calling this twice on one parent
     * gives two such children, and bpmnObjectIdFromXML reads only the first.
     */
    public static void toXML(Element parent, BpmnObjectId id) {
        Element element = new Element("BpmnObjectId");
        element.setAttribute("id", id.getObjectId());
        parent.addContent(element);
    }

    /**
     * Expects the element that was passed as parent to toXML, not the BpmnObjectId child itself.
     */
    public static BpmnObjectId bpmnObjectIdFromXML(Element element) throws BpmnException {
        Element child = element.getChild("BpmnObjectId");
        if (child == null) {
            // The path names the element that was searched, e.g. diagram/task when a task element
            // lacks its id child.
            throw new BpmnException("BPMN_OBJECT_ID_NOT_FOUND", pathToRoot(element));
        }
        // The id attribute is passed on as read, so an absent attribute gives a null id string
        // here.
        return new BPDObjectIdImpl(child.getAttributeValue("id"));
    }

    /**
     * Coordinates become decimal attribute strings, e.g. x=-10 and y=25 give <location x="-10"
     * y="25"/>.
     */
    public static void toXML(Element parent, BPDViewLocation position) {
        Element element = new Element("location");
        element.setAttribute("x", Integer.toString(position.getX()));
        element.setAttribute("y", Integer.toString(position.getY()));
        parent.addContent(element);
    }

    /**
     * Width and height are stored under the short attribute names w and h, which
     * bPDViewSizeFromXML reads back.
     */
    public static void toXML(Element parent, BPDViewSize size) {
        Element element = new Element("size");
        element.setAttribute("w", Integer.toString(size.getWidth()));
        element.setAttribute("h", Integer.toString(size.getHeight()));
        parent.addContent(element);
    }

    /**
     * Each value becomes its own <elem> child in array order; an empty array adds nothing, and
     * stringArrayFromXML reads that back as a zero-length array.
     */
    public static void toXML(Element parent, String[] values) {
        for (int i = 0; i < values.length; ++i) {
            String value = values[i];
            Element element = new Element("elem");
            element.setText(value);
            parent.addContent(element);
        }
    }

    /**
     * From here on, the scalar writers set the text of parent itself and replace any content it
     * had, so the caller must give each value its own element.
     */
    public static void toXML(Element parent, String value) {
        parent.setText(value);
    }

    /**
     * BigDecimal.toString may use exponent form, e.g. 1E+3, which the BigDecimal(String)
     * constructor in bigDecimalFromXML accepts, so both value and scale survive the round trip.
     */
    public static void toXML(Element parent, BigDecimal value) {
        parent.setText(value.toString());
    }

    /**
     * Stored in the external string form of ID; idFromXML reverses this and may first map the
     * string to a newer ID.
     */
    public static void toXML(Element parent, ID value) {
        parent.setText(ID.toExternalString(value));
    }

    public static void toXML(Element parent, Reference value) {
        parent.setText(Reference.toExternalString(value));
    }

    public static void toXML(Element parent, Integer value) {
        parent.setText(value.toString());
    }

    public static void toXML(Element parent, Double value) {
        parent.setText(value.toString());
    }

    /**
     * Stored as milliseconds since the epoch, e.g. 1000 for one second after it, so no time zone
     * or date format is involved; dateFromXML parses it back with Long.parseLong.
     */
    public static void toXML(Element parent, Date value) {
        parent.setText(Long.toString(value.getTime()));
    }

    /**
     * Distribution and metric settings write their own content into parent; the matching readers
     * hand the element to those classes' static fromXML methods.
     */
    public static void toXML(Element parent, Distribution value) {
        value.toXML(parent);
    }

    public static void toXML(Element parent, MultipleMetricSettings value) {
        value.toXML(parent);
    }

    public static void toXML(Element parent, int value) {
        parent.setText(Integer.toString(value));
    }

    public static void toXML(Element parent, boolean value) {
        parent.setText(String.valueOf(value));
    }

    /**
     * A null Boolean is written as the text null, which BooleanFromXML reads back as false.
     */
    public static void toXML(Element parent, Boolean value) {
        parent.setText(String.valueOf(value));
    }

    public static String stringFromXML(Element element) {
        return element.getText();
    }

    /**
     * The text is parsed as-is, without trimming, so surrounding whitespace or an empty element
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int intFromXML(Element element) {
        return Integer.parseInt(element.getText());
    }

    /**
     * parseBoolean returns true only for the text true in any letter case; any other text,
     * including empty text, yields false.
     */
    public static boolean booleanFromXML(Element element) {
        return Boolean.parseBoolean(element.getText());
    }

    /**
     * Follows the same parsing rule as booleanFromXML but returns a Boolean object.
     */
    public static Boolean BooleanFromXML(Element element) {
        return Boolean.valueOf(element.getText());
    }

    public static BPDViewSize bPDViewSizeFromXML(BPDViewBeanProperties parent, Element element) throws BpmnException {
        Element child = element.getChild("size");
        if (child == null) {
            throw new BpmnException("SIZE_ELEMENT_NOT_FOUND", pathToRoot(element));
        }
        // A missing or non-numeric w or h attribute makes parseInt throw NumberFormatException
        // rather than BpmnException.
        int width = Integer.parseInt(child.getAttributeValue("w"));
        int height = Integer.parseInt(child.getAttributeValue("h"));
        // The new size is bound to parent, the bean that owns it.
        return new BPDSizeImpl(parent, width, height);
    }

    public static BPDViewLocation bPDViewLocationFromXML(BPDViewBeanProperties parent, Element element) throws BpmnException {
        Element child = element.getChild("location");
        if (child == null) {
            throw new BpmnException("POINT_ELEMENT_NOT_FOUND", pathToRoot(element));
        }
        int x = Integer.parseInt(child.getAttributeValue("x"));
        int y = Integer.parseInt(child.getAttributeValue("y"));
        return  new BPDLocationImpl(parent, x, y);
    }

    public static Date dateFromXML(Element element) {
        long dateValue = Long.parseLong(element.getText());
        return new Date(dateValue);
    }

    public static BigDecimal bigDecimalFromXML(Element element) {
        return new BigDecimal(element.getText());
    }

    /**
     * Reads the text written by toXML(Element, ID); the type argument both selects the ID upgrade
     * mapping and casts the parsed result to ID<T>.
     */
    public static <T extends POType<T>> ID<T> idFromXML(T type, Element element) {
        String externalId = stringFromXML(element);

        // Check if the provided ID belongs to an older model revision (i.e., if
        // we're deserializing persisted objects from the datastore), and, if so,
        // look up the new ID by which we should use from now on.
        externalId = ExportImportUtil.IDUpgradeHelper.translate(type, externalId);

        return type.cast(ID.fromExternalString(externalId));
    }

    /**
     * Unlike idFromXML, this hands the raw stored string to IDUpgradeHelper.getReference, which
     * does both the translation and the building of the reference.
     */
    public static <T extends POType<T>> Reference<T> referenceFromXML(T type, Element element) {
        String externalId = stringFromXML(element);

        // Check if the provided ID belongs to an older model revision (i.e., if
        // we're deserializing persisted objects from the datastore), and, if so,
        // look up the new ID by which we should use from now on.

        return ExportImportUtil.IDUpgradeHelper.getReference(type, externalId);
    }

    public static Integer integerFromXML(Element element) {
        return new Integer(element.getText());
    }

    public static Double doubleFromXML(Element element) {
        return new Double(element.getText());
    }

    /**
     * Collects only direct children named elem, in document order, so any other children are
     * ignored.
     */
    public static String[] stringArrayFromXML(Element element) {
        List results = element.getChildren("elem");
        String[] results2 = new String[results.size()];
        for (int i = 0; i < results.size(); ++i) {
            Element child = (Element) results.get(i);
            results2[i] = child.getText();
        }
        return results2;
    }

    public static MultipleMetricSettings multipleMetricSettingsFromXML(Element element) {
        return MultipleMetricSettings.fromXML(element);
    }

    public static Distribution distributionFromXML(Element element) {
        return DistributionImpl.fromXML(element);
    }

    /**
     * Builds a slash-separated path of element names from the root down, e.g. a size element under
     * task under diagram gives diagram/task/size; here it is used to locate the failing element in
     * exception messages.
     */
    public static String pathToRoot(Element child) {
        Element element = child;
        String path = element.getName();
        while (element.getParentElement() != null) {
            path = element.getParentElement().getName() + "/" + path;
            element = element.getParentElement();
        }
        return path;
    }

    /**
     * Delegates to the object's own propertiesToXML, which writes into element.
     */
    public static void toXML(Element element, BPDOfficeIntegrationImpl obj) {
        obj.propertiesToXML(element);
    }

    /**
     * A fresh instance is created and then filled from element by propertiesFromXML, whose
     * BpmnException is passed on to the caller.
     */
    public static BPDOfficeIntegrationImpl bPDOfficeIntegrationImplFromXML(Element element) throws BpmnException {
        BPDOfficeIntegrationImpl obj = new BPDOfficeIntegrationImpl();
        obj.propertiesFromXML(element);
        return obj;
    }
}
