/*
 * Serializable news item holding an id, title, body text, thumbnail and an addOn string, each
 * filled through setters.
 */
package com.ralsanix;

import java.io.Serializable;

/**
 * Serializable, so a whole item can be put into an Intent or Bundle; all its fields are Strings.
 */
public class News implements Serializable {

    private String newId;
    private String title;
    private String content;
    private String thumb;
    private String addOn;

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAddOn() {
        return addOn;
    }

    public void setAddOn(String addOn) {
        this.addOn = addOn;
    }
}
