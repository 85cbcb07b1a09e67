package com.gartaro.oss.json;

/**
 * Thrown when JSON text cannot be parsed, or when a value is missing or of the wrong type.
 */
public class JSONException extends RuntimeException
{
    /**
     * Unchecked, so the getters need no throws clause. The serial version is fixed at 1.
     */
    private static final long serialVersionUID = 1L;

    public JSONException(String message)
    {
        super(message);
    }

    public JSONException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
