/*
 * Mutable request bean carrying user identifiers, session values and an OAuth token as plain
 * strings. No field is checked or derived here. Which of them must be set depends on the caller.
 */
package com.alvarex.basis.webservices.enduser.resources;

public class OAuthAuthorizationRequest {
    private String userId;
    private String userMail;
    private String userPasswordMd5;
    private String userMobileSession;
    private String userInternalSessionPassword;

    
    public String getUserId() {
        return userId;
    }

    
    public void setUserId(String userId) {
        this.userId = userId;
    }

    
    public String getUserMail() {
        return userMail;
    }

    
    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    
    public String getUserPasswordMd5() {
        return userPasswordMd5;
    }

    
    public void setUserPasswordMd5(String userPasswordMd5) {
        this.userPasswordMd5 = userPasswordMd5;
    }

    
    public String getUserMobileSession() {
        return userMobileSession;
    }

    
    public void setUserMobileSession(String userMobileSession) {
        this.userMobileSession = userMobileSession;
    }

    
    public String getUserInternalSessionPassword() {
        return userInternalSessionPassword;
    }

    
    public void setUserInternalSessionPassword(String userInternalSessionPassword) {
        this.userInternalSessionPassword = userInternalSessionPassword;
    }

    /**
     * Declared after the other accessors, but it is an ordinary field like the rest.
     */
    private String oauthToken;

    
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    
    public String getOauthToken() {
        return oauthToken;
    }
    
}
