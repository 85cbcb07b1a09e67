/*
 * Stand-in for HttpTransportProperties, which the SOAP connector uses but Axis 1.4 does not have.
 * Only the members the connector calls: the HTTP authentication settings of one call, set on the
 * Call as the "_NTLM_DIGEST_BASIC_AUTHENTICATION_" property.
 */
package org.apache.axis.transport.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the HTTP transport.
 */
public class HttpTransportProperties {

    /**
     * User, password, optional Windows domain and host, and the authentication schemes to try in
     * order ("NTLM", "Basic", "Digest").
     */
    public static class Authenticator {

        private String username;
        private String password;
        private String domain;
        private String host;
        private List authSchemes = new ArrayList();

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * The Windows domain for NTLM, or null when none was given.
         */
        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        /**
         * The host the credentials are for (the endpoint's host); NTLM needs it.
         */
        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public List getAuthSchemes() {
            return authSchemes;
        }

        public void setAuthSchemes(List authSchemes) {
            this.authSchemes = authSchemes;
        }

        public String toString() {
            return "Authenticator[user=" + (domain != null ? domain + "\\" : "") + username + ", host=" + host
                    + ", schemes=" + authSchemes + "]";
        }
    }
}
