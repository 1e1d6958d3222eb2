package uk.co.ixralin.tini.wap;

/**
 * User and password of a request's Basic Authorization header.
 */
public class AuthorizationCredentials {
    public String user;
    public String password;

    public AuthorizationCredentials(String user) {
        this.user = user;
    }
}
