/*
 * Handles an upload of a legacy model archive. It reads a multipart request carrying the file part
 * import.zip, the fields name, shortName and descriptionText, and a principals field. It then asks
 * the repository services to import the archive as a new project and grants each listed principal
 * its permission on that project. The response is 200 with an empty body when the import and the
 * branch and project lookups succeed, and 500 with the exception text when they throw
 * AlraNoException. A failure to grant a single permission is only logged.
 */
package com.alvilin.servlet;

import com.alvilin.client.delegate.AuthorizationServiceDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.security.GroupPrincipal;
import com.alvilin.core.security.TWPrincipal;
import com.alvilin.core.security.UserPrincipal;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.server.ejb.security.TWPermission;
import com.alvilin.servlet.util.MultipartRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Import60SnapshotServletImpl {

    private static final Logger log = Logger.getLogger(Import60SnapshotServletImpl.class);
    private static final String ERROR_LEGACY_IMPORT_FAILED = "Error while importing legacy import file";

    public static void service(HttpServletRequest request,
                               HttpServletResponse response) throws ServletException, IOException
    {
        // All file parts and form fields below are read from this one wrapper, built from the raw
        // request stream, content type and content length.
        MultipartRequest multipartRequest = new MultipartRequest(request.getInputStream(),
            request.getContentType(),
                request.getContentLength());

        MultipartRequest.FileData importFileData = multipartRequest.getFileData("import.zip");

        String name = multipartRequest.getParameter("name");
        String shortName = multipartRequest.getParameter("shortName");
        String description = multipartRequest.getParameter("descriptionText");
        // principals are semi-colon separated
        String principals = multipartRequest.getParameter("principals");

        // A missing principals field yields no principals, so the import still runs but no
        // permissions are granted.
        String[] principalsList = principals == null ? new String[0] : principals.split(";");
        List<LPrincipal> pList = new ArrayList<LPrincipal>();
        for (int i = 0; i < principalsList.length; i++) {
            // Each entry must split into at least five comma-separated fields (id, name, fullName,
            // type, permission), and shorter entries are skipped silently; fields past the fifth
            // are ignored. Because String.split drops trailing empty strings, an entry ending in a
            // comma with an empty permission has only four fields and is skipped.
            if (principalsList[i].split(",").length < 5) {
                continue;
            }
            LPrincipal principal = new LPrincipal(principalsList[i]);
            pList.add(principal);
            log.debug(principal);
        }

        RepositoryServicesDelegate services = RepositoryServicesDelegateFactory.getInstance().newInstance();
        try
        {
            // The new project's name, short name and description come straight from the form
            // fields, while the remaining arguments are the same for every upload.
            BranchCreationDetails details = BranchCreationDetails.forNewProject(
                    name,
                    shortName,
                    description,
                    false,
                    "Main",
                    null,
                    true);

            // The server-side path of the uploaded file is handed to import60Model, and the
            // returned context identifies the branch that the permissions are attached to in the
            // next step.
            String pathToFile = importFileData.getFile().getAbsolutePath();
            VersioningContext importContext = services.import60Model(details, pathToFile);
            // Permissions are added only after the import returns. An AlraNoException thrown by
            // this call still yields a 500, even though the import itself has already completed.
            addPrincipalsToProject(pList, importContext);
        } catch (AlraNoException e)
        {
            log.error(ERROR_LEGACY_IMPORT_FAILED, e);
            sendResponse(response, 500,
                    ERROR_LEGACY_IMPORT_FAILED + " Details: " + e);

            return;
        }
        sendResponse(response, 200, "");
    }

    private static void sendResponse(HttpServletResponse response,
                                     int statusCode,
                                     String message) throws IOException
    {
        response.setStatus(statusCode);
        response.setContentType("text/html");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-control", "no-cache");
        response.setContentLength(message.length());

        response.getWriter().print(message);
    }

    /**
     * Holds one parsed principals entry. The constructor reads indexes 0 to 4, which service
     * guarantees exist before creating it.
     */
    private static class LPrincipal {
        private String id;
        private String name;
        private String fullName;
        private String type;
        private String permission;

        public LPrincipal(String principal) {
            String[] items = principal.split(",");
            this.id = items[0];
            this.name = items[1];
            this.fullName = items[2];
            this.type = items[3];
            this.permission = items[4];
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFullName() {
            return fullName;
        }

        public String getType() {
            return type;
        }

        public String getPermission() {
            return permission;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Principal : \n");
            sb.append("id : " + id + "\n");
            sb.append("name : " + name + "\n");
            sb.append("fullName : " + fullName + "\n");
            sb.append("type : " + type + "\n");
            sb.append("permission : " + permission + "\n");
            return sb.toString();
        }
    }

    /**
     * Grants each of the given principals its permission on the project of the imported branch.
     * @param principals the principals to add
     * @param context the versioning context of the imported branch
     * @throws com.alvilin.core.AlraNoException
     */
   public static void addPrincipalsToProject(List<LPrincipal> principals, VersioningContext context)
            throws AlraNoException
    {
        // The project is resolved through the imported branch, since the context only carries a
        // branch id.
        Branch branch = BranchFactory.getInstance().findByPrimaryKey(context.getBranchId());
        Project project = ProjectFactory.getInstance().findByPrimaryKey(branch.getProjectId());

        for (LPrincipal principal : principals) {
            TWPrincipal twPrincipal = getTWPrincipal(principal);
            // Each grant is tried on its own, so a principal that fails is logged and the
            // remaining ones are still processed.
            try
            {
                AuthorizationServiceDelegateFactory.getInstance().newInstance().addPermission(
                        project.getId(),
                        twPrincipal,
                        TWPermission.valueOf(principal.getPermission()));
            } catch (AlraNoException e)
            {
                log.error("Add permission error", e);
            }
        }
    }

    /**
     * The type is compared case-insensitively. USER entries become user principals named by their
     * name field, GROUP entries become group principals named by their fullName field, and any
     * other type gives null.
     */
    private static TWPrincipal getTWPrincipal(LPrincipal principal) {
        TWPrincipal o = null;
        if ("USER".equalsIgnoreCase(principal.getType())){
            o = new UserPrincipal(ID.fromExternalString(principal.getId()), principal.getName());
        } else if ("GROUP".equalsIgnoreCase(principal.getType())) {
            o = new GroupPrincipal(ID.fromExternalString(principal.getId()), principal.getFullName());
        }

        return o;
    }
}
