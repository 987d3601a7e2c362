package com.fenlelia.model;

/**
 * Social media links of a profile. A Java bean so Kotlin callers can use both the property form
 * and setShowSocialMedia(..). Gson reads and writes the field names as keys.
 */
public class SocialMediaDTO {

    private Long id;
    private String facebook;
    private String instagram;
    private String twitter;
    private String linkedIn;
    private String whatsApp;
    private Boolean showSocialMedia;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        this.whatsApp = whatsApp;
    }

    public Boolean getShowSocialMedia() {
        return showSocialMedia;
    }

    public void setShowSocialMedia(Boolean showSocialMedia) {
        this.showSocialMedia = showSocialMedia;
    }
}
