package com.alvilin.portal.struts;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.validator.Resources;

/**
 * Validator for arrays of strings.
 */
public class ArrayValidator implements Serializable {

  private static final Logger log = Logger.getLogger(ArrayValidator.class);

  /**
   * Checks if the field isn't null, is an array of strings and length of the array greater than zero and all
   * elements of the array are not null or zero lengthed.
   *
   * @param bean       The bean validation is being performed on.
   * @param va         The <code>ValidatorAction</code> that is currently being performed.
   * @param field      The <code>Field</code> object associated with the current
   *                   field being validated.
   * @param errors     The <code>ActionMessages</code> object to add errors to if
   *                   any validation errors occur.
   * @param validator  The <code>Validator</code> instance, used to access
   *                   other field values.
   * @param request    Current request object.
   * @return True if valid, false otherwise. If false, a message is generated (in <code>errors</code>) corresponding
   *         the error.
   */
  public static boolean validateNotEmpty(Object bean,
                                         ValidatorAction va,
                                         Field field,
                                         ActionMessages errors,
                                         Validator validator,
                                         HttpServletRequest request) {
    // A null bean fails validation at once, with no error message added.
    if (bean == null) {
      return false;
    }
    boolean isValid = true;
    try {
      String[] value = null;
      // The bean may be the String[] itself; otherwise the array is read from the bean through the
      // field's property name.
      if (bean instanceof String[]) {
        value = (String[]) bean;
      } else {
        value = (String[]) PropertyUtils.getProperty(bean, field.getProperty());
      }
      // A null or empty array is invalid, and so is any element that is null or only whitespace.
      // The first such element ends the loop.
      if (value != null && value.length > 0) {
        for (int i = 0; i < value.length; ++i) {
          String s = value[i];
          if (s == null || s.trim().length() == 0) {
            isValid = false;
            break;
          }
        }
      } else {
        isValid = false;
      }
    } catch (NoSuchMethodException e) {
      log.error("Cannot get a property with name " + field.getProperty() + " of type String[]", e);
      isValid = false;
    } catch (IllegalAccessException e) {
      log.error("Cannot get a property with name " + field.getProperty() + " of type String[]", e);
      isValid = false;
    } catch (InvocationTargetException e) {
      log.error("Cannot get a property with name " + field.getProperty() + " of type String[]", e);
      isValid = false;
    }
    // An error message is added under the field's key only on failure, and reflection failures are
    // reported the same way.
    if (!isValid) {
      errors.add(field.getKey(), Resources.getActionMessage(validator, request, va, field));
    }
    return isValid;
  }
}
