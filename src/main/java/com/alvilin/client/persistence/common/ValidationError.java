/*
 * Immutable record of one validation problem. The static add helpers build an error and put it in
 * the caller's collection, and do nothing when that collection is null. compareTo sorts the most
 * severe first. The instance equals matches the model object by reference. The static equals
 * ignores the model object altogether. The model object is transient, so an error that went
 * through serialization has no model object.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One problem found by validation: how severe it is, the object and property it is about, a
 * message id for translation and a default message.
 */
public class ValidationError implements Serializable, Comparable<ValidationError>
{
    private static final long serialVersionUID = 1L;

    /**
     * A higher number means more severe, and compareTo depends on this order.
     */
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_ERROR = 2;
    public static final int SEVERITY_FATAL = 3;

    private final int severity;
    private final transient TWModelObject modelObject;
    private final String propertyName;
    private final String messageId;
    private final String message;

    public ValidationError(int severity, TWModelObject modelObject, String propertyName, String messageId, String message)
    {
        this.severity = severity;
        this.modelObject = modelObject;
        this.propertyName = propertyName;
        this.messageId = messageId;
        this.message = message;
    }

    public static void addError(Collection<ValidationError> errors, int severity, TWModelObject modelObject, String propertyName, String messageId, String message)
    {
        // A null collection means the caller is not collecting errors; nothing is built and no
        // exception is thrown.
        if (errors != null)
            errors.add(new ValidationError(severity, modelObject, propertyName, messageId, message));
    }

    public static void addStandardError(Collection<ValidationError> errors, TWModelObject modelObject, String propertyName, String messageId, String message)
    {
        addError(errors, SEVERITY_ERROR, modelObject, propertyName, messageId, message);
    }

    public static void addFatalError(Collection<ValidationError> errors, TWModelObject modelObject, String propertyName, String messageId, String message)
    {
        addError(errors, SEVERITY_FATAL, modelObject, propertyName, messageId, message);
    }

    public static void addWarning(Collection<ValidationError> errors, TWModelObject modelObject, String propertyName, String messageId, String message)
    {
        addError(errors, SEVERITY_WARNING, modelObject, propertyName, messageId, message);
    }

    public int getSeverity()
    {
        return severity;
    }

    /**
     * @return the severity, one of the SEVERITY_ constants
     */
    public int getErrorType()
    {
        // Returns the same value as getSeverity.
        return severity;
    }

    public boolean isFatalError()
    {
        return severity == SEVERITY_FATAL;
    }

    /**
     * Orders by severity (most severe first), then property, message id and message.
     */
    public int compareTo(ValidationError o)
    {
        // Example: fatal (3) against warning (1) gives -1, so the fatal error sorts first.
        if (severity != o.severity)
            return severity > o.severity ? -1 : 1;
        int rc = cmp(propertyName, o.propertyName);
        if (rc == 0)
            rc = cmp(messageId, o.messageId);
        if (rc == 0)
            rc = cmp(message, o.message);
        // When all the text matches but the model objects differ, their identity hash codes break
        // the tie.
        if (rc == 0 && modelObject != o.modelObject)
            rc = System.identityHashCode(modelObject) < System.identityHashCode(o.modelObject) ? -1 : 1;
        return rc;
    }

    private static int cmp(String a, String b)
    {
        // Null sorts before any string.
        if (a == null)
            return b == null ? 0 : -1;
        return b == null ? 1 : a.compareTo(b);
    }

    public boolean isWarning()
    {
        return severity == SEVERITY_WARNING;
    }

    public boolean isFatal()
    {
        return severity == SEVERITY_FATAL;
    }

    public TWModelObject getModelObject()
    {
        return modelObject;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ValidationError))
            return false;
        ValidationError other = (ValidationError) o;
        // The model object is compared by reference, not with equals.
        return severity == other.severity && modelObject == other.modelObject && eq(propertyName, other.propertyName)
            && eq(messageId, other.messageId) && eq(message, other.message);
    }

    /**
     * Whether two sets of errors say the same, comparing only what a version summary stores of an
     * error (severity, property, message id and message), not the model object; null counts as
     * no errors.
     */
    public static boolean equals(Collection<? extends ValidationError> a, Collection<? extends ValidationError> b)
    {
        return storedForm(a).equals(storedForm(b));
    }

    private static Set<List<Object>> storedForm(Collection<? extends ValidationError> errors)
    {
        // A set, so order and repeats do not count: errors [a, a] compare equal to [a].
        Set<List<Object>> rc = new HashSet<List<Object>>();
        if (errors != null)
        {
            for (ValidationError e : errors)
                rc.add(Arrays.<Object>asList(Integer.valueOf(e.severity), e.propertyName, e.messageId, e.message));
        }
        return rc;
    }

    private static boolean eq(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode()
    {
        // Uses only the message id and property name, a subset of the fields equals checks, so
        // equal errors always share a hash.
        return (messageId == null ? 0 : messageId.hashCode()) * 31 + (propertyName == null ? 0 : propertyName.hashCode());
    }

    @Override
    public String toString()
    {
        // Any severity other than 1 or 3 prints as "Error".
        String kind = severity == SEVERITY_WARNING ? "Warning" : severity == SEVERITY_FATAL ? "Fatal" : "Error";
        // A null or empty property name leaves out the parenthesis; otherwise the result looks
        // like "Warning (name): too long".
        return kind + (propertyName == null || propertyName.length() == 0 ? "" : " (" + propertyName + ")") + ": " + message;
    }
}
