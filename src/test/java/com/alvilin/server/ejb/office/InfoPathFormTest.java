/*
 * Exercises office services the way the office add-in's delegates call them, against a started
 * test server. One test parses a small XML schema, imports it with a new InfoPath form as the test
 * user, and builds a process whose only task is that form. It then saves it in the unversioned
 * library, snapshots and starts it, and asks for the task's launch data. The other test serializes
 * a map with a null value and deserializes it to check the key survives. Each step that needs a
 * user runs through runAs.
 */
package com.alvilin.server.ejb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Element;
import org.junit.Test;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDInfoPathFormTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.delegate.OfficeServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.InfoPathFormFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.xml.XMLSerializer;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;

/**
 * InfoPath forms through the office services as the office add-in's delegates call them: a form's schema is
 * imported with the form, into the library where the callers name no version (VersioningContext.invalid),
 * and a task of a process whose activity is that form gives the form and its data as launch data.
 */
public class InfoPathFormTest {

    /**
     * Declares target namespace urn:order with a root element order holding one empty-typed
     * element customer, the name later checked in the launch data.
     */
    private static final String SCHEMA = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:order\""
        + " xmlns=\"urn:order\" elementFormDefault=\"qualified\"><xs:element name=\"order\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"customer\"><xs:complexType/></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    public void importedFormGivesItsLaunchData() throws Exception {
        TestServer.start();
        String user = TestUsers.uniqueName("ipf");
        TestUsers.createAdmin(user, "Form-pw-26");
        // A unique name, so repeated runs do not import forms with clashing names.
        final String formName = TestUsers.uniqueName("Order Form");
        final OfficeServicesDelegate office = OfficeServicesDelegateFactory.getInstance().newInstance();
        final InfoPathForm imported = TestUsers.runAs(user, new PrivilegedExceptionAction<InfoPathForm>() {
            public InfoPathForm run() throws Exception {
                InfoPathForm form = InfoPathFormFactory.getInstance().createInfoPathForm();
                form.setName(formName);
                DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
                // Namespace awareness lets the xs: prefix resolve to the XML Schema namespace when
                // the schema is parsed.
                builders.setNamespaceAware(true);
                org.w3c.dom.Document schema = builders.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(SCHEMA.getBytes(StandardCharsets.UTF_8)));
                // Gives the parsed schema a document URI, which a freshly parsed DOM from a byte
                // stream does not have.
                schema.setDocumentURI("urn:order.xsd");
                InfoPathFormData data = new InfoPathFormData();
                data.setTemplateVersion("1.0.0.1");
                data.setRootSchemaElement("order");
                // Index 0 points at the only schema in the array set below, and order names its
                // root element.
                data.setRootSchemaDocumentIndex(0);
                data.setSchemas(new org.w3c.dom.Document[] { schema });
                // Imports form and schema together; the returned form is the one checked and
                // attached below.
                return office.importInfoPathForm(form, data);
            }
        });
        assertNotNull(imported.getId());
        // A data source class reference on the returned form shows a data type was created from
        // the schema.
        assertNotNull("the form's data type was imported", imported.getDataSourceClassRef());

        final BPDInstanceId instance = TestUsers.runAs(user, new PrivilegedExceptionAction<BPDInstanceId>() {
            public BPDInstanceId run() throws Exception {
                BPDBusinessProcessDiagramImpl bpd = TestProcesses.createDiagram("Order");
                BPDActivityImpl activity = TestProcesses.addActivity(bpd, "Fill");
                activity.createInfoPathFormTaskActivityImplementation();
                BPDInfoPathFormTaskActivityImpl form = (BPDInfoPathFormTaskActivityImpl) activity.getImplementation();
                form.setAttachedFormId(Reference.getLocalReference(imported.getId()));
                // The data source is an expression building a new object of type order, the
                // schema's root element.
                form.setDataSource("new tw.object.order()");
                form.setSendToType(BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER);
                // Saved under VersioningContext.invalid, and the snapshot is taken on that
                // context's branch, so the diagram is in it.
                BPDBusinessProcessDiagramFactory.getInstance().save(VersioningContext.invalid, bpd);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                    .createSnapshot(VersioningContext.invalid.getBranchId(), TestUsers.uniqueName("forms"), "InfoPath form test");
                // Started with no input values.
                return BPDEngineServicesDelegateFactory.getInstance().newInstance()
                    .startBPD(VersioningContext.forSnapshot(snapshot.getId()), Reference.getLocalReference(bpd.getId()));
            }
        });
        Collection<BigDecimal> tasks = BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(instance);
        // Exactly one active task, the one created for the form activity.
        assertEquals(1, tasks.size());

        InfoPathLaunchData launch = TestUsers.runAs(user, new PrivilegedExceptionAction<InfoPathLaunchData>() {
            public InfoPathLaunchData run() throws Exception {
                // Asks for launch data for that task and the imported form, with a ClientInfo
                // built by its no-argument constructor.
                return office.getInfoPathLaunchData(tasks.iterator().next(), imported.getId(), new ClientInfo());
            }
        });
        assertEquals(formName, launch.getFormTemplate().getName());
        // The XML data must mention customer, the element the schema declares inside order; the
        // message shows the data on failure.
        assertTrue(launch.getXmlData(), launch.getXmlData().contains("customer"));
    }

    @Test
    public void formDataWithANullMapValueIsWrittenAndReadBack() throws Exception {
        TestServer.start();
        // Serializes against VersioningContext.invalid, with no snapshot named.
        XMLSerializer serializer = new XMLSerializer(VersioningContext.invalid);
        Map<String, Object> map = new HashMap<String, Object>();
        // A key present with a null value, which the round trip must keep apart from a missing
        // key.
        map.put("a", null);
        Element xml = serializer.serialize(map, null, false, null);
        xml.setAttribute("type", "Map"); // as a Map in a record or an ANY value is written
        Map<?, ?> back = (Map<?, ?>) serializer.deserialize(xml, null, false);
        // containsKey together with a null get shows the key came back with a null value and was
        // not dropped.
        assertTrue(back.containsKey("a"));
        assertNull(back.get("a"));
    }
}
