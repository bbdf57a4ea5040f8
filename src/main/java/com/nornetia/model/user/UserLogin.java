package com.nornetia.model.user;

/**
 * The credentials sent to the backend at login.
 */
public class UserLogin {
    public String email;
    public String password;
    public String firstname;
    public String lastname;
    public String token;
    public String provider;
    public String deviceId;
}
