/*
 * Supplies one fixed username and password to the java.net Authenticator system whenever a
 * password is requested, whatever host or proxy is asking.
 */
package app.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class ProxyAuthenticator extends Authenticator {
    public final String username;
    public final String password;

    public ProxyAuthenticator(String username, String password) {
        super();
        this.username = username;
        this.password = password;
    }

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        // A new char array is made from the password on each request.
        return new PasswordAuthentication(this.username, this.password.toCharArray());
    }
}
