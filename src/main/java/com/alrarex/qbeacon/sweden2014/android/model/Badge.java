/*
 * Holds one contact's details as read-only properties: each field has a getter and none has a
 * setter, and Serializable with a fixed version lets the object be written as a whole.
 */
package com.alrarex.qbeacon.sweden2014.android.model;

import java.io.Serializable;

/**
 * A contact badge, one row of the badges table; Serializable so it can travel in a Bundle.
 */
public class Badge implements Serializable {
    /**
     * Fixed so that a serialized Badge keeps matching this class after compatible changes, where a
     * computed default would change with the class shape and reject older streams.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String surname;
    private String company;
    private String email;
    private String phone;
    private String country;
    private String note;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountry() {
        return country;
    }

    public String getNote() {
        return note;
    }
}
