/*
 * Tests the Web API over SOAP with hand-built Axis calls. BeforeClass starts the server and
 * creates one user with a random password, and newCall builds each call for that user as wrapped
 * literal in the API namespace, maps the returned bean types and adds a ClientInfo header only
 * when given a version. Tests send the build's version, none, a newer one or a longer one to
 * exercise the version check, and read refusals from the fault string or dump. One test compares
 * ids with the in-process security delegate, and another fetches the WSDL over plain HTTP.
 */
package com.alvilin.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Web API over SOAP: Axis serves com.alvilin.webapi.WebAPISoapBindingImpl at services/WebAPI with the
 * WebAPI handlers; the client sends the ClientInfo header the program's ClientInfoHelper builds, as a user
 * created through the program's own user management and authenticated by HTTP Basic.
 */
public class WebAPISoapTest {

    /**
     * Namespace of the operations and bean types; the served WSDL is expected to declare it as its
     * target namespace.
     */
    private static final String NS = "http://webapi.alvilin.com";
    private static final String PASSWORD = "Pw-" + UUID.randomUUID();

    private static URL endpoint;
    private static String userName;

    @BeforeClass
    public static void startServerAndCreateUser() throws Exception {
        endpoint = new URL(TestServer.start(), "services/WebAPI");
        userName = TestUsers.uniqueName("webapi");
        TestUsers.create(userName, PASSWORD);
    }

    /** A call of the operation as the test user, with the ClientInfo header of the given version. */
    private static Call newCall(String operation, String version) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(endpoint);
        call.setOperationName(new QName(NS, operation));
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        call.setUsername(userName);
        call.setPassword(PASSWORD);
        // User, Role and ActionPermission are mapped as beans under their simple names in the API
        // namespace, so Axis can turn response elements into these classes.
        for (Class<?> bean : new Class<?>[] { User.class, Role.class, ActionPermission.class }) {
            QName type = new QName(NS, bean.getSimpleName());
            call.registerTypeMapping(bean, type, new BeanSerializerFactory(bean, type), new BeanDeserializerFactory(bean, type));
        }
        // A null version leaves the header out entirely, which is how tests make a call without
        // ClientInfo.
        if (version != null) {
            ClientInfo info = ClientInfoHelper.newInstance();
            info.setVersion(version);
            call.addHeader(ClientInfoHelper.createHeaderElement(info));
        }
        return call;
    }

    private static String currentVersion() {
        return com.alvilin.core.BuildIdentifier.getVersion();
    }

    @Test
    public void currentUserIsReadFromTheDatabase() throws Exception {
        Call call = newCall("getCurrentUser", currentVersion());
        call.setReturnType(new QName(NS, "User"), User.class);
        User user = (User) call.invoke(new Object[0]);

        assertNotNull(user);
        assertEquals(userName, user.getName());
        ID<?> id = SecurityDelegateFactory.getInstance().newInstance().getUserByName(userName).getUserId();
        // The SOAP user's id is compared, as a long, with the numeric value of the id the security
        // delegate gives for the same name.
        assertEquals(ID.getBigDecimal(id).longValue(), user.getId());
    }

    @Test
    public void wsdlIsServed() throws Exception {
        // The WSDL is fetched with a plain HTTP request, so the Basic credentials go into the
        // Authorization header by hand: base64 of name:password in UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "?wsdl").openConnection();
        connection.setRequestProperty("Authorization", "Basic "
            + Base64.getEncoder().encodeToString((userName + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, connection.getResponseCode());
        String wsdl;
        try (InputStream in = connection.getInputStream()) {
            wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The whole WSDL is the failure message, so a failed check shows what was served.
        assertTrue(wsdl, wsdl.contains("targetNamespace=\"" + NS + "\""));
        assertTrue(wsdl, wsdl.contains("name=\"getCurrentUser\""));
    }

    /** CompatibilityHandler: only testConnection may come without a ClientInfo header. */
    @Test
    public void clientInfoHeaderIsRequiredExceptForTestConnection() throws Exception {
        Call test = newCall("testConnection", null);
        // testConnection returns an xsd:boolean and is sent with no header at all.
        test.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "boolean"), Boolean.class);
        assertEquals(Boolean.TRUE, test.invoke(new Object[0]));

        Call call = newCall("getCurrentUser", null);
        call.setReturnType(new QName(NS, "User"), User.class);
        try {
            call.invoke(new Object[0]);
            fail("a call without ClientInfo header must fail");
        } catch (AxisFault expected) {
            // The check matches message text, not a fault code, so rewording the server's message
            // breaks this test.
            assertTrue(expected.getFaultString(), expected.getFaultString().contains("ClientInfo header was not found"));
        }
    }

    /** CompatibilityHandler: a client newer than the server is refused. */
    @Test
    public void newerClientVersionIsRefused() throws Exception {
        // 99.0.0 serves as a version above the build's.
        Call call = newCall("getCurrentUser", "99.0.0");
        call.setReturnType(new QName(NS, "User"), User.class);
        try {
            call.invoke(new Object[0]);
            fail("a newer client must be refused");
        } catch (AxisFault expected) {
            assertTrue(expected.getFaultString(), expected.getFaultString().contains("Incompatible client version"));
        }
    }

    /** CompatibilityHandler: a client version with a fourth part, equal in the leading parts, is served. */
    @Test
    public void clientVersionWithAFourthPartIsServed() throws Exception {
        // Appending .0 to the build's own version adds one more part while the leading parts stay
        // equal.
        Call call = newCall("getCurrentUser", currentVersion() + ".0");
        call.setReturnType(new QName(NS, "User"), User.class);
        assertEquals(userName, ((User) call.invoke(new Object[0])).getName());
    }

    /**
     * The action policy lets anyone act on instances and tasks; the rights on each task are checked through the
     * facade's session bean as the caller: on another user's task the caller may comment and change the priority,
     * but may not reassign it or claim it.
     */
    @Test
    public void actionsOnAnotherUsersTaskFollowThePolicyAndTheTaskRights() throws Exception {
        String owner = TestUsers.uniqueName("owner");
        // Another user, an admin, owns the instance and task; ids holds the instance id at 0 and
        // the task id at 1.
        TestUsers.createAdmin(owner, PASSWORD);
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);

        Call call = newCall("getActionPermissions", currentVersion());
        // Both arguments are one-element long arrays declared as xsd:long parameters.
        call.addParameter(new QName(NS, "processInstanceIds"), XMLType.XSD_LONG, long[].class, ParameterMode.IN);
        call.addParameter(new QName(NS, "taskIds"), XMLType.XSD_LONG, long[].class, ParameterMode.IN);
        call.setReturnType(new QName(NS, "ActionPermission"), ActionPermission[].class);
        ActionPermission[] permissions = (ActionPermission[]) call.invoke(new Object[] {
            new long[] { ids[0].longValue() }, new long[] { ids[1].longValue() } });
        // Permissions are keyed by action name; a repeated action keeps its last entry, and a
        // missing one reads as null and fails the equals checks below.
        Map<String, Boolean> permitted = new HashMap<String, Boolean>();
        for (ActionPermission permission : permissions) {
            permitted.put(permission.getAction(), Boolean.valueOf(permission.isPermitted()));
        }
        assertEquals(Boolean.TRUE, permitted.get("ACTION_ADD_COMMENT"));
        assertEquals(Boolean.TRUE, permitted.get("ACTION_CHANGE_TASK_PRIORITY"));
        assertEquals(Boolean.FALSE, permitted.get("ACTION_REASSIGN_TASK_USER_ROLE"));
        assertEquals(Boolean.FALSE, permitted.get("ACTION_ASSIGN_TASK"));

        // assignTask is the claim attempt, and its refusal comes back as an AxisFault whose text
        // contains not authorized.
        Call assign = newCall("assignTask", currentVersion());
        assign.addParameter(new QName(NS, "taskId"), XMLType.XSD_LONG, ParameterMode.IN);
        assign.setReturnType(XMLType.XSD_BOOLEAN);
        try {
            assign.invoke(new Object[] { Long.valueOf(ids[1].longValue()) });
            fail("claiming another user's task must be refused");
        } catch (AxisFault expected) {
            assertTrue(expected.getFaultString(), expected.getFaultString().contains("not authorized"));
        }
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        Call call = newCall("getCurrentUser", currentVersion());
        // Only the password is changed after newCall, and the check looks for the HTTP status 401
        // in the full fault dump.
        call.setPassword(PASSWORD + "x");
        call.setReturnType(new QName(NS, "User"), User.class);
        try {
            call.invoke(new Object[0]);
            fail("a wrong password must be rejected");
        } catch (AxisFault expected) {
            assertTrue(expected.dumpToString(), expected.dumpToString().contains("401"));
        }
    }
}
