/*
 * Drives the process admin console over HTTP the way a browser and its compiled GWT module would,
 * and checks what the server then holds. Setup starts the server once, creates an administrator
 * and a plain user, and loads the newest GWT serialization policy; every later call depends on
 * that shared static state. Each test logs in with form login, loads the host page, then
 * hand-builds GWT RPC request bodies (send and Request) and posts them to the service servlet.
 * Effects of the calls are then checked directly through the server-side delegates rather than by
 * trusting the RPC replies.
 */
package com.alvilin.processadmin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.api.ProcessAdminService;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process admin console: its host page loads the compiled GWT module, and its RPC servlet
 * (ProcessAdminServiceImpl at /ProcessAdmin/ProcessAdmin/ProcessAdminService, as ProcessAdminService.App
 * calls it) answers the console's calls as the module's proxy sends them (GWT RPC stream version 7), typed
 * by the serialization policy the build's GWT compile wrote (target/processadmin/ProcessAdmin/*.gwt.rpc),
 * for an administrator logged in by the host's form login.
 */
public class ProcessAdminServiceTest {

    /**
     * Random on every run and shared by both users, so logIn needs only the user name.
     */
    private static final String PASSWORD = "Admin-pw-" + UUID.randomUUID();
    private static URI base;
    private static String admin;
    private static String plainUser;
    private static ID<POType.User> plainUserId;
    /**
     * The policy file's name without its suffix; send writes it into each request body and also
     * into the permutation header.
     */
    private static String strongName;
    /**
     * Request uses this to encode each object's type and to choose which of its fields are
     * written, so it must match the deployed module.
     */
    private static SerializationPolicy policy;

    @BeforeClass
    public static void startServerAndCreateUsers() throws Exception {
        // The absolute path "/ProcessAdmin/" replaces whatever path the server URI had, so base is
        // the server root plus the console's context.
        base = TestServer.start().toURI().resolve("/ProcessAdmin/");
        admin = TestUsers.uniqueName("console");
        TestUsers.createAdmin(admin, PASSWORD);
        plainUser = TestUsers.uniqueName("console");
        plainUserId = TestUsers.create(plainUser, PASSWORD);
        // the policy of the last compile (an earlier one's may still lie beside it)
        File policyFile = Collections.max(Arrays.asList(new File("target/processadmin/ProcessAdmin").listFiles((dir, name) -> name.endsWith(".gwt.rpc"))),
                Comparator.comparingLong(File::lastModified));
        // For example, a file named "ABC123.gwt.rpc" gives the strong name "ABC123".
        strongName = policyFile.getName().replace(".gwt.rpc", "");
        try (InputStream in = new FileInputStream(policyFile)) {
            // If the compile output directory is missing or holds no policy file, the lookup above
            // throws before this line, so the module must have been compiled first.
            policy = SerializationPolicyLoader.loadFromStream(in, null);
        }
    }

    /** The job: the console page loads, and through its calls the administrator works on an installed snapshot and a group. */
    @Test
    public void consoleLoadsAndItsCallsWork() throws Exception {
        // The returned client carries the session cookie, so every following request runs as the
        // administrator.
        HttpClient browser = logIn(admin);
        // An empty path resolves to base itself, the console's host page.
        HttpResponse<String> page = get(browser, "");
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("src=\"ProcessAdmin/ProcessAdmin.nocache.js\""));
        assertEquals(200, get(browser, "ProcessAdmin/ProcessAdmin.nocache.js").statusCode());
        // The no-argument overload of call, which sends an empty parameter list.
        assertEquals("//OK[1,[],0,7]", call(browser, "isAdmin"));
        // its navigation tree opens the main application's console pages
        assertTrue(call(browser, "getNavTree").contains("\"/alrano/cs_users.lsw\""));

        // Index 0 holds the snapshot's external id and index 1 holds the external reference of its
        // only environment variable.
        final String[] snapshot = installedSnapshotWithVariable();
        // Parameter types are given explicitly because the request must name the method's declared
        // types; here a ClientInstalledSnapshot is passed where AbstractClientObject is declared.
        String snapshots = call(browser, "getData", new Class<?>[] {AbstractClientObject.class, int.class, int.class, Filter.class, Sorter.class},
                new ClientInstalledSnapshot(), 0, -1, Filter.ALL, new Sorter(Sorter.NAME));
        // Strings in the reply appear quoted in its string table, so the snapshot id is searched
        // for with its quotes.
        assertTrue(snapshots, snapshots.contains("\"" + snapshot[0] + "\""));

        String group = TestUsers.uniqueName("Group");
        assertTrue(call(browser, "createGroup", new Class<?>[] {String.class, String.class}, group, "made in the console").contains("\"" + group + "\""));
        // The group id is read back through the security delegate rather than parsed from the
        // reply, then put in the external form the console uses.
        String groupId = ID.toExternalString(SecurityDelegateFactory.getInstance().newInstance().getGroupByName(group).getGroupId());
        ClientPrincipal user = new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(plainUserId), plainUser, plainUser, "");
        // Copied into an ArrayList because Request encodes a value by its runtime class, so the
        // concrete list class must be one the policy allows.
        call(browser, "addToGroup", new Class<?>[] {List.class, String.class}, new ArrayList<ClientPrincipal>(Collections.singletonList(user)), groupId);
        // The group was created empty, so its first user child must be the one just added.
        assertEquals(plainUser, SecurityDelegateFactory.getInstance().newInstance()
                .listUserChildrenByGroup(POType.UserGroup.cast(ID.fromExternalString(groupId))).get(0).getUsername());

        // The arguments are the snapshot id, the variable reference and the new value.
        call(browser, "setEnvironmentVariableValue", new Class<?>[] {String.class, String.class, String.class}, snapshot[0], snapshot[1], "changed");
        assertEquals("changed", EnvironmentServicesDelegateFactory.getInstance().newInstance()
                .getAdminEnvironmentVariables(VersioningContext.forSnapshot(POType.Snapshot.cast(ID.fromExternalString(snapshot[0])))).get(0).getValue());

        // the performance server loaded the snapshot's tracking definitions
        assertEquals("//OK[1,[],0,7]", call(browser, "sendTrackingDefinitions", new Class<?>[] {String.class}, snapshot[0]));
    }

    /** Only administrators (tw_admins) reach the console: its page and its calls are refused to anybody else. */
    @Test
    public void userOutsideTheAdminGroupIsRefused() throws Exception {
        HttpClient browser = logIn(plainUser);
        assertEquals(403, get(browser, "").statusCode());
        // send is used instead of call, because call would fail on any status other than 200.
        assertEquals(403, send(browser, "isAdmin", new Class<?>[0]).statusCode());
    }

    /** A new process app's snapshot with an environment variable, installed: its id and the variable's reference. */
    private static String[] installedSnapshotWithVariable() throws Exception {
        // The repository work runs as the administrator, so the new app and its snapshot are
        // created by that user.
        return TestUsers.runAs(admin, new PrivilegedExceptionAction<String[]>() {
            public String[] run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                // A nine-character short name: "C" followed by the first eight hex digits of a
                // random UUID, upper-cased, so a UUID starting "3f2a9c1e" gives "C3F2A9C1E".
                String shortName = "C" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
                Pair<Project, Branch> app = repository.createNewProject(TestUsers.uniqueName("App"), "Main", shortName, null, false);
                VersioningContext tip = VersioningContext.forTipOfBranch(app.getSecond().getId());
                // find can return null when the branch tip has no variable set yet; in that case a
                // new set is created and saved.
                EnvironmentVariableSet variables = EnvironmentVariableSetFactory.getInstance().find(tip);
                if (variables == null) {
                    variables = EnvironmentVariableSetFactory.getInstance().createEnvironmentVariableSet();
                }
                variables.addEnvironmentVariable().setName("endpoint");
                // Saved at the branch tip before the snapshot is taken, so the snapshot contains
                // the variable.
                EnvironmentVariableSetFactory.getInstance().save(tip, variables);
                Snapshot snapshot = repository.createSnapshot(app.getSecond().getId(), "v1", null);
                // Installs the snapshot on a newly registered server with a unique name and an
                // empty map of settings.
                repository.deploySnapshot(VersioningContext.forSnapshot(snapshot.getId()),
                        repository.registerServer(null, TestUsers.uniqueName("offline"), null, "1", null, null, null, null, null, true, null),
                        new HashMap<String, String>());
                // get(0) is the only variable this method added, so its reference is the one the
                // console call changes.
                return new String[] {ID.toExternalString(snapshot.getId()), Reference.toExternalString(EnvironmentServicesDelegateFactory.getInstance().newInstance()
                        .getAdminEnvironmentVariables(VersioningContext.forSnapshot(snapshot.getId())).get(0).getEnvVarRef())};
            }
        });
    }

    private static HttpClient logIn(String user) throws Exception {
        // The cookie manager keeps the session cookie between requests, and redirects are not
        // followed so that the login's 302 can be checked itself.
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NEVER).build();
        // The standard servlet form-login fields, URL-encoded.
        String form = "j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&j_password="
                + URLEncoder.encode(PASSWORD, StandardCharsets.UTF_8);
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(base.resolve("j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        // A login that the form-login handler accepts is answered with a redirect, which the test
        // requires.
        assertEquals(302, r.statusCode());
        return browser;
    }

    private static HttpResponse<String> get(HttpClient browser, String path) throws Exception {
        // The path is resolved against base, so it is relative to the console's context.
        return browser.send(HttpRequest.newBuilder(base.resolve(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A call answered 200; returns the response text. */
    private static String call(HttpClient browser, String method, Class<?>[] types, Object... arguments) throws Exception {
        HttpResponse<String> r = send(browser, method, types, arguments);
        // The response body is the assertion message, so a failure shows the server's text.
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().startsWith("//OK"));
        return r.body();
    }

    private static String call(HttpClient browser, String method) throws Exception {
        return call(browser, method, new Class<?>[0]);
    }

    private static HttpResponse<String> send(HttpClient browser, String method, Class<?>[] types, Object... arguments) throws Exception {
        // The directory of the compiled module under base; it is sent both in the body and as a
        // header.
        String moduleBase = base.resolve("ProcessAdmin/").toString();
        Request request = new Request();
        // The body's header fields come in this order: module base, strong name, service interface
        // name, method name, then the parameter count.
        request.value(String.class, moduleBase);
        request.value(String.class, strongName);
        request.value(String.class, ProcessAdminService.class.getName());
        request.value(String.class, method);
        request.value(int.class, types.length);
        for (Class<?> type : types) {
            // An int parameter is named by its signature "I"; any other type is named by its class
            // name, for example "java.lang.String".
            request.value(String.class, type == int.class ? "I" : type.getName());
        }
        for (int i = 0; i < types.length; i++) {
            // Each argument is written by its declared type, so arguments must hold at least as
            // many entries as types.
            request.value(types[i], arguments[i]);
        }
        return browser.send(HttpRequest.newBuilder(base.resolve("ProcessAdmin/ProcessAdminService"))
                .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                .header("X-GWT-Module-Base", moduleBase)
                .header("X-GWT-Permutation", strongName)
                .POST(HttpRequest.BodyPublishers.ofString(request.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The text of a request as the GWT client proxy writes it: the string table, then the values. */
    private static final class Request {
        /**
         * The string table; a string is referred to by its 1-based position in this list.
         */
        private final List<String> strings = new ArrayList<String>();
        /**
         * The value stream; each value ends with '|'.
         */
        private final StringBuilder values = new StringBuilder();

        /**
         * Primitives are written inline, null as 0, a String as its table index, and any other
         * object as its encoded type followed by its contents.
         */
        void value(Class<?> type, Object value) throws Exception {
            if (type == int.class) {
                values.append(value).append('|');
            } else if (type == boolean.class) {
                values.append((Boolean) value ? 1 : 0).append('|');
            } else if (type == long.class) {
                // A long is written in GWT's Base64 form instead of as a decimal.
                values.append(com.google.gwt.user.server.Base64Utils.toBase64((Long) value)).append('|');
            } else if (value == null) {
                // Table indexes start at 1, so 0 can stand for a null reference.
                values.append("0|");
            } else if (type == String.class) {
                values.append(string((String) value)).append('|');
            } else {
                Class<?> c = value.getClass();
                // The type is stored as a table string made from the class name and its signature
                // under the policy.
                values.append(string(SerializabilityUtil.encodeSerializedInstanceReference(c, policy))).append('|');
                if (value instanceof Enum) {
                    // An enum is written only as its ordinal, so the order of its constants
                    // matters.
                    values.append(((Enum<?>) value).ordinal()).append('|');
                } else if (value instanceof List) {
                    // A list is written as its size, then each element as Object, so every element
                    // carries its own type.
                    values.append(((List<?>) value).size()).append('|');
                    for (Object element : (List<?>) value) {
                        value(Object.class, element);
                    }
                } else {
                    // Walks from the runtime class up to Object, writing each class's fields that
                    // the policy lets through, each by its declared type; subclass fields come
                    // before superclass fields.
                    for (; c != Object.class; c = c.getSuperclass()) {
                        for (Field field : SerializabilityUtil.applyFieldSerializationPolicy(c, policy)) {
                            // Needed because the serialized fields are usually private.
                            field.setAccessible(true);
                            value(field.getType(), field.get(value));
                        }
                    }
                }
            }
        }

        private int string(String s) {
            // Adding a string only once keeps its index stable, so a repeated string reuses the
            // same entry.
            if (!strings.contains(s)) {
                strings.add(s);
            }
            // For example, the first string added gets 1 and the third new string gets 3.
            return strings.indexOf(s) + 1;
        }

        public String toString() {
            // Starts with stream version 7 and flags 0, then the number of strings.
            StringBuilder text = new StringBuilder("7|0|").append(strings.size()).append('|');
            for (String s : strings) {
                // Backslashes are doubled before '|' becomes "\!", so the backslash added for a
                // pipe is not doubled again; "a|b" becomes "a\!b".
                text.append(s.replace("\\", "\\\\").replace("|", "\\!")).append('|');
            }
            // The values come after the whole string table, as the reader of the stream expects.
            return text.append(values).toString();
        }
    }
}
