package com.alvilin.portal.struts;

import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

/**
 * Validator class that is used for validation
 */
public class UserValidator implements Serializable {
    private static final Logger log = Logger.getLogger(UserValidator.class);

    /**
     * Checks that the recipient in the "to" field is an existing user or, with a "ROLE:" prefix, an existing group.
     * @param bean Bean to be validated
     * @param va ValidatorAction
     * @param field Field
     * @param errors ActionMessages
     * @param validator Validator
     * @param request HttpServletRequest
     * @return result of validation
     */
    public static boolean checkUserExistence(Object bean, ValidatorAction va, Field field, ActionMessages errors,
            Validator validator, HttpServletRequest request)
    {
        boolean result = false;
        if (log.isDebugEnabled())
        {
            log.debug("begin: checkUserExistence()");
        }
        DynaActionForm form = (DynaActionForm) bean;
        String recipient = form.getString("to");
        try
        {
            // An empty or null recipient fails validation without any lookup.
            if (recipient != null && recipient.length() > 0)
            {
                UserGroupAPIFacadeDelegate facade = UserGroupAPIFacadeDelegateFactory.getInstance().newInstance();
                // The "ROLE:" prefix is matched in any case, and the group name is everything
                // after the first colon, e.g. "role:Managers" looks up "Managers".
                if(recipient.toUpperCase().startsWith("ROLE:")){
                    String roleName = recipient.substring(recipient.indexOf(':') + 1);
                    UserGroup userGroup = facade.findUserGroupByName(roleName);
                    if(userGroup!=null){
                        result = true;
                    }
                } else {
                    User user = facade.findUserByName(recipient);
                    if(user != null) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }

        if (!result)
        {
            // The recipient is passed as the message argument, so the error can name the entry
            // that failed.
            errors.add(field.getKey(), new ActionMessage(va.getMsg(), recipient));
        }

        return result;
    }
}
