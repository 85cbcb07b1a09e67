/*
 * Lets fixed values override the URI, endpoint and username that would otherwise come from the
 * caller. Each resolve method returns the value given to the constructor when it is non-null, and
 * returns its own argument otherwise.
 */
package alrano.connector;

public class WSConnectorResolver {

    private String parsedURI = null;
    private String parsedEndpoint = null;
    private String securityUsername = null;

    /**
     * The arguments come in the order endpoint, URI, username; passing null for one leaves that
     * value to be supplied at each resolve call.
     */
    public WSConnectorResolver(String parsedEndpoint, String parsedURI, String securityUsername) {
        this.parsedEndpoint = parsedEndpoint;
        this.parsedURI = parsedURI;
        this.securityUsername = securityUsername;
    }
    
    public String resolveURI(String uri) {
        if (parsedURI == null) {
            return uri;
        } else {
            return parsedURI;
        }
    }
    
    public String resolveEndpoint(String endpoint) {
        if (parsedEndpoint == null) {
            return endpoint;
        } else {
            return parsedEndpoint;
        }
    }
    
    public String resolveUsername(String username) {
        if (securityUsername == null) {
            return username;
        } else {
            return securityUsername;
        }
    }
    
}
