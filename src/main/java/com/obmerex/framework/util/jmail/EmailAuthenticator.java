/*
 * Holds a fixed user name and password for JavaMail; Email.send installs it when authentication is
 * on.
 */
package com.obmerex.framework.util.jmail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/** <br>Descripcion: Funcionalidad de autentificación  */

public class EmailAuthenticator extends Authenticator {

    private String userAuth;
    private String pwdAuth;
    
    public EmailAuthenticator(String user, String pwd) {
        userAuth = user;
        pwdAuth = pwd;
    }

    /**
     * Each call returns new credentials built from the stored values.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userAuth, pwdAuth);
    }
}
