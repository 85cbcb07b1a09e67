package com.alvilin.portal.struts;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.apache.struts.validator.Resources;

/**
 * Validator action implementation. Contains static methods for validating uploaded files.
 * 
 */
public class FileValidator implements Serializable{
    private static final Logger log = Logger.getLogger(FileValidator.class);
    
    /**
     * Validate method for uploaded files.
     * The file must be present and have non-empty data.
     * @param bean The bean validation is being performed on.
     * @param va The ValidatorAction that is currently being performed.
     * @param field The Field object associated with the current
     * field being validated.
     * @param errors The errors object for the current validation.
     * @param request Current request object.
     * @return boolean result of the validation.
     */
    public static boolean validateFile(Object bean, ValidatorAction va, Field field,
                                    ActionMessages errors, Validator validator,
                                    HttpServletRequest request) {
        return doValidateFile(bean, va, field, errors, validator, request, false);
    }
    /**
     * Validate method for uploaded files.
     * This method also accepts a file with an empty file name. 
     * @param bean The bean validation is being performed on.
     * @param va The <code>ValidatorAction</code> that is currently being performed.
     * @param field The <code>Field</code> object associated with the current
     * field being validated.
     * @param errors The <code>errors</code> object for the current validation.
     * @param request Current request object.
     * @return boolean result of the validation.
     */
    public static boolean validateFileAllowNulls(Object bean, ValidatorAction va, Field field,
                                    ActionMessages errors, Validator validator,
                                    HttpServletRequest request) {
        return doValidateFile(bean, va, field, errors, validator, request, true);
    }
    
    /**
     * Every path that does not return true falls through to add the field's configured message to
     * errors, so lookup and read failures count as invalid input rather than propagating.
     */
    private static boolean doValidateFile(Object bean, ValidatorAction va, Field field,
                                    ActionMessages errors, Validator validator,
                                    HttpServletRequest request, boolean allowNull) {
        FormFile value = null;
        try {
            if(bean instanceof FormFile) {
                value = (FormFile)bean;
            } else {
                // When the bean is not itself a FormFile, the field's property is read by name; a
                // property of another type throws ClassCastException, which the final catch logs
                // as a failed validation.
                value = (FormFile)PropertyUtils.getProperty(bean, field.getProperty());
            }
            // A null file always fails. With allowNull, a file whose name is empty passes even
            // without data, so an untouched optional upload field is accepted; otherwise at least
            // one byte of data is required.
            if ((allowNull && value != null && "".equals(value.getFileName())) ||
                    (value != null && value.getFileData().length > 0)) {
                if(log.isDebugEnabled()) {
                    log.debug("end2: doValidateFile(), result = true");
                }
                return true;
            }
        } catch (IllegalAccessException e) {
            log.error("Cannot get a property with name " + field.getProperty() +" of type org.apache.struts.upload.FormFile", e);
        } catch (InvocationTargetException e) {
            log.error("Cannot get a property with name " + field.getProperty() +" of type org.apache.struts.upload.FormFile", e);
        } catch (NoSuchMethodException e) {
            log.error("Cannot get a property with name " + field.getProperty() +" of type org.apache.struts.upload.FormFile", e);
        } catch (FileNotFoundException e) {
            log.error("Cannot get fileData from a field " + field.getProperty() + " of type org.apache.struts.upload.FormFile", e);
        } catch (IOException e) {
            log.error("Cannot get fileData from a field " + field.getProperty() + " of type org.apache.struts.upload.FormFile", e);
        } catch (Exception e) {
            log.error(e);
        }        
        // Reached both for an empty or absent file and after any caught exception.
        errors.add(field.getKey(), Resources.getActionMessage(validator, request, va, field));
        if(log.isDebugEnabled()) {
            log.debug("end: doValidateFile(), result = false");
        }
        return false;
    }
    
}
