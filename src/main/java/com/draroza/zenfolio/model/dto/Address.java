/*
 * Serializable value bean of strings only, each with a plain getter and setter. Nothing is
 * trimmed, checked or required, so null simply means not set, and an empty string is kept as it
 * is.
 */
package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * A user's public or personal address, or an order's shipping address, with the user's web links.
 */
public class Address implements Serializable {
    /**
     * Fixed so that stored blobs of this class stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    /**
     * street holds the first line and street2 an optional second line.
     */
    private String street;
    private String street2;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String phone;
    private String email;
    /**
     * The link fields are kept as the raw strings received, with no check that they are valid
     * URLs.
     */
    private String blogUrl;
    private String facebookUrl;
    private String googleUrl;
    private String pinterestUrl;
    private String twitterUrl;

    /**
     * Like every getter here, returns exactly what the setter stored or what was deserialized,
     * null included.
     */
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Free text in any format; no number parsing or normalizing happens here.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stored as given; nothing checks that it is a valid mail address.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public void setBlogUrl(String blogUrl) {
        this.blogUrl = blogUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getGoogleUrl() {
        return googleUrl;
    }

    public void setGoogleUrl(String googleUrl) {
        this.googleUrl = googleUrl;
    }

    public String getPinterestUrl() {
        return pinterestUrl;
    }

    public void setPinterestUrl(String pinterestUrl) {
        this.pinterestUrl = pinterestUrl;
    }

    /**
     * The last of the link fields; the same rules apply as for the other four.
     */
    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }
}
