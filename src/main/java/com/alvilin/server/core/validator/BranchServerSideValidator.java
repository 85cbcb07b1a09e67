/*
 * Rejects a workspace branch whose name matches, ignoring case, another branch in the same
 * project. It loads the project's branches through BranchFactory and adds validation errors
 * instead of throwing.
 */
package com.alvilin.server.core.validator;

import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.Collection;
import java.util.List;

public class BranchServerSideValidator extends AbstractServerSideValidator {

    /**
     * Built from LibraryObjectServerSideValidator's class name, so it holds the same string as
     * that class's constant of the same name.
     */
    public static final String MESSAGE_ID_NAME_NOT_UNIQUE
            = LibraryObjectServerSideValidator.class.getName() + ".MESSAGE_ID_NAME_NOT_UNIQUE";
    public static final String MESSAGE_ID_DB_ACCESS_ERROR
            = LibraryObjectServerSideValidator.class.getName() + ".MESSAGE_ID_DB_ACCESS_ERROR";

    public BranchServerSideValidator()
    {
    }

    public void validate(Object object, Collection<ValidationError> validationErrors)
    {
        Branch branch = (Branch) object;
        // A null name skips the check entirely, with no lookup and no error.
        if (branch.getName() == null)
            return;
        try {
            List<Branch> branchesInProject = BranchFactory.getInstance().findByProject(branch.getProjectId());
            for (Branch branchInProject : branchesInProject) {
                String branchInProjectName = branchInProject.getName();
                if (branchInProjectName == null)
                    continue;
                // Comparing ids keeps the branch from clashing with its own stored row; each match
                // adds its own error, so a project holding "Main" and "main" gives a new branch
                // named "MAIN" two errors.
                if (!branchInProject.getBranchId().equals(branch.getBranchId()) &&
                        branchInProjectName.equalsIgnoreCase(branch.getName())) {
                    String message =
                            MessageCache.getInstance().getMessage("server.ejb.persistence.DefaultHandler.name_must_be_unique",
                                    new Object[] {"Workspace", branch.getName()});
                    validationErrors.add(new ValidationError(
                            4, branch, "name", MESSAGE_ID_NAME_NOT_UNIQUE, message));
                }
            }
        }
        catch (AlraNoException e) {
            // Falls back to toString when the exception has no message, so the error still gets
            // text; only AlraNoException is caught, and other exceptions propagate.
            String message;
            if (e.getMessage() != null)
                message = e.getMessage();
            else
                message = e.toString();
            validationErrors.add(new ValidationError(
                    4, branch, "name", MESSAGE_ID_DB_ACCESS_ERROR, message));
        }

    }
}
