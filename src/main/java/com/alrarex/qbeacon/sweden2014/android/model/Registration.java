/*
 * Holds a name, surname and email set by the caller; with setters only, it is filled and then
 * passed on whole.
 */
package com.alrarex.qbeacon.sweden2014.android.model;

/**
 * Body of the register request.
 */
public class Registration {
    private String name;
    private String surname;
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
