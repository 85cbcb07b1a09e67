/*
 * Serves Blueprint project and process lists from JSON files in a local directory named by the
 * session URL, parsing them with the inherited readProjects and readProcesses. Login builds an OK
 * result carrying the requested account without reading any file, and sendProcessList returns null
 * without writing anything.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.oss.json.JSONObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.LoginResult;
import com.alvilin.data.blueprint.Project;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;

class FileBlueprint extends Blueprint
{
    public FileBlueprint(BlueprintSession blueprintSession, FormatVersion formatVersion)
    {
        super(blueprintSession, formatVersion);
    }

    @Override
    public LoginResult login(String username, String password, String account)
    {
        LoginResult loginResult = new LoginResult();
        loginResult.setStatus(LoginResult.Status.OK);
        loginResult.setAccount(account);
        return loginResult;
    }

    @Override
    public List<Project> getProjectList()
    {
        // Projects.json is read again on every call, and nothing is cached between calls.
        return readProjects(JSONObject.fromString(readFile(getBlueprintSession().getUrl(), "Projects.json")));
    }

    @Override
    public List<com.alvilin.data.blueprint.Process> getProcessList(String processId) throws AlraNoException
    {
        return readProcesses(JSONObject.fromString(readFile(getBlueprintSession().getUrl(), "Processes.json")));
    }

    @Override
    public String sendProcessList(List<com.alvilin.data.blueprint.Process> processes, String checkinMessage, boolean apply) throws IOException
    {
        return null;
    }

    // The session URL's authority and path name the directory holding the JSON files.
    private String readFile(URL url, String fileName)
    {
        try
        {
            return FileUtils.readFileToString(new File(url.getAuthority() + url.getPath(), fileName));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // The only trace of a read failure is the printed stack trace; the caller receives
            // null in place of the file text.
            return null;
        }
    }
}
