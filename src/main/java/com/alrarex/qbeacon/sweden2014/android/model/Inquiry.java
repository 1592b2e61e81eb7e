/*
 * Collects the email, message, phone and project type of an inquiry through setters only, so the
 * caller fills it and passes it on whole.
 */
package com.alrarex.qbeacon.sweden2014.android.model;

/**
 * Body of the sendInquiry request.
 */
public class Inquiry {
    private String email;
    private String message;
    private String phone;
    private String projectType;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }
}
