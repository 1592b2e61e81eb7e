package com.alrarex.qbeacon.sweden2014.android.model;

/**
 * Body of the updateUserData request; the email names the user to update.
 */
public class UserData {
    /**
     * Only name and surname can be read back; email is write-only.
     */
    private String email;
    private String name;
    private String surname;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
