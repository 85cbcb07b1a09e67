/*
 * Validates names used as tracking identifiers. do_isPartiallyValid maps the numeric code from
 * TrackingIdentifierHelper.isIdentifierWellFormed to a single error with its own message id.
 * validate, after the base validation, rejects empty or blank names and otherwise rejects SQL-92
 * keywords. Subclasses add their own reserved-word checks on top of validate.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.AbstractPropertyValidator;

import java.util.Collection;

/**
 * Validator for names used as tracking identifiers.
 *
 */
public class TrackingIdentifierPropertyValidator extends AbstractPropertyValidator {

  /**
   * Message ID for name too long.
   */
  public static final String MESSAGE_ID_IDENTIFIER_TOO_LONG = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_IDENTIFIER_TOO_LONG";
  /**
   * Message ID for name not starting with underscore or letter.
   */
  public static final String MESSAGE_ID_INVALID_IDENTIFIER_START = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_INVALID_IDENTIFIER_START";
  /**
   * Message ID for name not consisting of underscores, letters, and numbers.
   */
  public static final String MESSAGE_ID_INVALID_IDENTIFIER_PART = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_INVALID_IDENTIFIER_PART";
  /**
   * Message ID for unknown error.
   */
  public static final String MESSAGE_ID_UNKNOWN_ERROR = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_UNKNOWN_ERROR";
  /**
   * Message ID for name being empty.
   */
  public static final String MESSAGE_ID_NOT_EMPTY = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_NOT_EMPTY";
  /**
   * Message ID for name being a SQL keyword name.
   */
  public static final String MESSAGE_ID_SQL_KEYWORD = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_SQL_KEYWORD";
  /**
   * Message ID for name being a reserved word.
   */
  public static final String MESSAGE_ID_RESERVED_KEYWORD = TrackingIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_RESERVED_KEYWORD";

  /**
   * Returns true only for code 0; each other code adds exactly one error and returns false, for
   * example code 1 gives the too-long message.
   */
  protected boolean do_isPartiallyValid(String objectToValidate, Collection<ValidationError> errors) {
    int result = TrackingIdentifierHelper.isIdentifierWellFormed(objectToValidate);
    switch (result) {
      case 0:
        return true;
      case 1:
        addStandardError(errors, MESSAGE_ID_IDENTIFIER_TOO_LONG, "The name '" + objectToValidate + "' is invalid: must be 30 or fewer characters.");
        return false;
      case 2:
        addStandardError(errors, MESSAGE_ID_INVALID_IDENTIFIER_START, "The name '" + objectToValidate + "' is invalid: must start with a letter or underscore (_).");
        return false;
      case 3:
        addStandardError(errors, MESSAGE_ID_INVALID_IDENTIFIER_PART, "The name '" + objectToValidate + "' is invalid: only letters, numbers, and underscores are allowed.");
        return false;
      // Codes outside 0 to 3 are still reported, with the raw number in the message text, so an
      // unrecognised code fails validation rather than passing.
      default:
        addStandardError(errors, MESSAGE_ID_UNKNOWN_ERROR, "Unknown error code: " + result);
        return false;
    }
  }

  @Override
  public void validate(Object objectToValidate, Collection<ValidationError> errors) {
    super.validate(objectToValidate, errors);
    // The cast comes before the null check; a null value casts to null and goes to the empty
    // branch.
    String sID = (String) objectToValidate;
    // Blank text counts as empty: "  " trims to length 0, gets MESSAGE_ID_NOT_EMPTY, and is not
    // looked up as a keyword.
    if (objectToValidate == null || (objectToValidate instanceof String && ((String) objectToValidate).trim().length() == 0))
    {
      addStandardError(errors, MESSAGE_ID_NOT_EMPTY, "The name must be non-empty.");
    } else {
      // Only non-blank names reach the keyword lookup, and the untrimmed string is what gets
      // checked.
      boolean blnError = TrackingIdentifierHelper.isIdentifierSql92Keyword(sID);
      if (blnError) {
        addStandardError(errors, MESSAGE_ID_SQL_KEYWORD, "The name '" + sID + "' is invalid: must not be a SQL-92 reserved word.");
      }
    }
  }
}
