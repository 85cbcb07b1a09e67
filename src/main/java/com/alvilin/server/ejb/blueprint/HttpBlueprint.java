/*
 * Talks to a Blueprint server over HTTP. Login posts credentials to /Auth and, on success, stores
 * the returned token and account as session cookies. The fetch methods GET published JSON with a
 * timestamp query parameter, and sendProcessList serializes processes into a JSON form field and
 * POSTs it. Every request goes through callBlueprint, which sends all session cookies, stores any
 * cookies the server returns, and wraps I/O errors. This shared cookie state is what lets calls
 * made after login carry the sign-on token.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.oss.json.JSONArray;
import com.gartaro.oss.json.JSONObject;
import com.gartaro.oss.json.util.JSONBuilder;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.LoginResult;
import com.alvilin.data.blueprint.Project;
import com.alvilin.utility.io.IoUtils;
import com.alvilin.utility.net.HttpConnectionCallback;
import com.alvilin.utility.net.NetUtils;
import com.alvilin.utility.net.RequestMethod;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.log4j.Logger;

class HttpBlueprint  extends Blueprint
{
    private static final Logger logger = Logger.getLogger(HttpBlueprint.class);

    public HttpBlueprint(BlueprintSession blueprintSession, FormatVersion formatVersion)
    {
        super(blueprintSession, formatVersion);
    }

    /**
     * Always returns a result and never throws. Transport and parse failures become FAILED with a
     * message, and a non-200 code maps 404 and 500 to fixed messages and any other code to a
     * message quoting it.
     */
    @Override
    public LoginResult login(String username, String password, String account)
    {
        LoginResult loginResult = new LoginResult();
        try
        {
            Map<String, String> params = CollectionsFactory.newHashMap();
            params.put("j_username", username);
            params.put("j_password", password);
            params.put("j_eula_accepted", "true");
            // The j_account field is sent only when the caller passes a non-null account.
            if (account != null)
            {
                params.put("j_account", account);
            }

            BlueprintResponse bpResponse = callBlueprint(getBlueprintSession().getUrl() + "/Auth", params, RequestMethod.POST);

            // A null response is turned into an exception so that the Throwable handler below
            // records it as FAILED with this message and logs it.
            if (bpResponse == null)
            {
                throw new Exception("Cannot login to Blueprint");
            }

            int responseCode = bpResponse.code;
            if (responseCode != 200)
            {
                loginResult.setStatus(LoginResult.Status.FAILED);

                switch (responseCode)
                {
                    case 404:
                        loginResult.setStatusMessage("The Blueprint Server is offline.");
                        return loginResult;
                    case 500:
                        loginResult.setStatusMessage("An error occurred within the Blueprint Server.");
                        return loginResult;
                    default:
                        loginResult.setStatusMessage("The Blueprint Server returned response code " + responseCode);
                        return loginResult;
                }
            }

            // A 200 body must be a JSON object with a result field, and the value of that field
            // selects one of the four branches below.
            JSONObject response = JSONObject.fromString(bpResponse.data);
            String result = response.getString("result");
            if (result.equals("multiaccount"))
            {
                loginResult.setStatus(LoginResult.Status.MULTI_ACCOUNT);
                loginResult.setStatusMessage("Authentication Successful");

                // Copies the accounts array in order, so ["a","b"] becomes a two-element list,
                // while selectedAccount is still stored as the current choice.
                JSONArray accountsJsonArray = response.getJSONArray("accounts");
                List<String> accounts = new ArrayList<String>(accountsJsonArray.length());
                for (int accountNumber = 0; accountNumber < accountsJsonArray.length(); accountNumber++)
                {
                    accounts.add(accountsJsonArray.getString(accountNumber));
                }
                loginResult.setAccounts(accounts);

                loginResult.setAccount(response.getString("selectedAccount"));
            }
            else if (result.equals("authenticated"))
            {
                loginResult.setStatus(LoginResult.Status.OK);
                loginResult.setAccount(response.getString("selectedAccount"));
                // Keep the sign-on token and the chosen account as session cookies for later calls.
                String domain = getBlueprintSession().getCookies().iterator().next().getDomain();
                // The domain read just above comes from the first cookie already in the session,
                // so at least one must exist by now, such as one stored from the /Auth reply
                // through setCookies. Both new cookies use path / with no expiry date and are not
                // secure-only.
                getBlueprintSession().getCookies().add(new Cookie(domain, "lon.sso", response.getString("token"), "/", null, false));
                getBlueprintSession().getCookies().add(new Cookie(domain, "lon.account", loginResult.getAccount(), "/", null, false));
            }
            else if (result.equals("notauthenticated"))
            {
                loginResult.setStatus(LoginResult.Status.FAILED);
                loginResult.setStatusMessage("Username and password do not match.");
            }
            else
            {
                loginResult.setStatus(LoginResult.Status.FAILED);
                loginResult.setStatusMessage("The Blueprint server returned an unexpected result: " + result + ".");
            }
        }
        catch (UnknownHostException e)
        {
            loginResult.setStatus(LoginResult.Status.FAILED);
            loginResult.setStatusMessage("Unknown host " + e.getLocalizedMessage() + ".\nCheck Blueprint host name and Internet connection avaliablilty.");
        }
        catch (Throwable e)
        {
            loginResult.setStatus(LoginResult.Status.FAILED);
            loginResult.setStatusMessage(e.getLocalizedMessage());
            logger.error("Unable to create a HTTP(S) connection to Blueprint.", e);
        }
        return loginResult;
    }

    @Override
    public List<Project> getProjectList() throws AlraNoException
    {
        // The t parameter carries the current milliseconds so that each request URL differs. A
        // null or non-200 response yields null, not an empty list.
        BlueprintResponse bpResponse = callBlueprint(getBlueprintSession().getUrl() + "/scr/published.json?t=" + System.currentTimeMillis(), null, RequestMethod.GET);
        if (bpResponse != null && bpResponse.code == 200)
        {
            return readProjects(JSONObject.fromString(bpResponse.data));
        }
        return null;
    }

    @Override
    public List<com.alvilin.data.blueprint.Process> getProcessList(String processId) throws AlraNoException
    {
        // The logged URL is built separately from the one requested: it omits formatVersion, and
        // its t value is taken at a different moment.
        if (logger.isDebugEnabled())
        {
            logger.debug("Retrieving process data from " + getBlueprintSession().getUrl() + "/scr/publishedProcessData.json?t=" + System.currentTimeMillis() +
                    "&processID=" + processId);
        }

        String urlTmpl = "{0}/scr/publishedProcessData.json?t={1}&processID={2}&formatVersion={3}";
        BlueprintResponse bpResponse = callBlueprint(MessageFormat.format(urlTmpl, getBlueprintSession().getUrl(), System.currentTimeMillis(), processId, getFormatVersion()), null, RequestMethod.GET);
        if (bpResponse != null && bpResponse.code == 200)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Data: " + bpResponse.data);
            }
            // A 200 reply with no body text also yields null.
            return (bpResponse.data != null) ? readProcesses(JSONObject.fromString(bpResponse.data)) : null;
        }
        return null;
    }

    @Override
    public String sendProcessList(List<com.alvilin.data.blueprint.Process> processes, String checkinMessage, boolean apply) throws AlraNoException, IOException
    {
        // Builds one JSON object in the order formatVersion, label, apply, language, country,
        // processes, and each process writes its own element into the processes array through
        // toJSON.
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw);
        JSONBuilder jb = new JSONBuilder(bw);
        jb.object();

        jb.key("formatVersion");
        jb.value(getFormatVersion());

        jb.key("label");
        jb.value(checkinMessage);

        jb.key("apply");
        jb.value(apply);

        jb.key("language");
        // The language and country come from the JVM's default user.language and user.country
        // properties, not from the session.
        jb.value(System.getProperty("user.language"));

        jb.key("country");
        jb.value(System.getProperty("user.country"));

        jb.key("processes");
        jb.array();

        for (com.alvilin.data.blueprint.Process process : processes)
        {
            process.toJSON(jb);
        }

        jb.endArray();
        jb.endObject();
        // The flush pushes the buffered characters into the StringWriter; without it, sw could
        // return truncated JSON.
        bw.flush();

        String data = sw.toString();
        if (logger.isDebugEnabled())
        {
            logger.debug("Sending process data to " + getBlueprintSession().getUrl() + "/scr/uploadProcessData.json");
            logger.debug("Data: " + data);
        }

        Map<String, String> params = CollectionsFactory.newHashMap();
        // The whole JSON text travels as a single form field named data.
        params.put("data", data);
        BlueprintResponse bpResponse = callBlueprint(getBlueprintSession().getUrl() + "/scr/uploadProcessData.json", params, RequestMethod.POST);

        if (bpResponse != null && bpResponse.code == 200)
        {
            // The raw response body is returned unparsed, and any non-200 or null response gives
            // null.
            return bpResponse.data;
        }
        return null;
    }

    /**
     * Wraps IOExceptions as AlraNoException; a null formParameters is passed straight to
     * NetUtils for GET requests.
     */
    private BlueprintResponse callBlueprint(String urlString, Map<String, String> formParameters, RequestMethod method) throws AlraNoException
    {
        try
        {
            // setupConnection adds one Cookie header per session cookie, formatted by the
            // commons-httpclient default spec. doWithConnection reads the whole body and pairs it
            // with the status code. setCookies hands any cookies received back to the session, so
            // later calls send them too.
            return NetUtils.doHttpRequest(urlString, formParameters, method, new HttpConnectionCallback<HttpBlueprint.BlueprintResponse>()
            {
                public void setupConnection(HttpURLConnection connection)
                {
                    CookieSpec cookieSpec = CookiePolicy.getDefaultSpec();
                    for (org.apache.commons.httpclient.Cookie cookie : getBlueprintSession().getCookies())
                    {
                        String cookieString = cookieSpec.formatCookie(cookie);
                        connection.addRequestProperty("Cookie", cookieString);
                    }
                }

                public BlueprintResponse doWithConnection(HttpURLConnection connection) throws IOException
                {
                    String data = IoUtils.readAll((InputStream) connection.getContent());
                    return new BlueprintResponse(connection.getResponseCode(), data);
                }

                public void setCookies(Collection<Cookie> cookies)
                {
                    getBlueprintSession().addCookies(cookies);
                }
            });
        }
        catch (IOException e)
        {
            // Callers therefore see only AlraNoException, never a raw IOException.
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Holds one reply: its HTTP status code and its full body text, both fixed at construction.
     */
    private class BlueprintResponse
    {
        public final int code;
        public final String data;

        public BlueprintResponse(int code, String data)
        {
            this.code = code;
            this.data = data;
        }
    }
}
