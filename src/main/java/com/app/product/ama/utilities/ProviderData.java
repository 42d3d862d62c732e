/*
 * Plain holder for one provider row, filled through setters and read back through getters with no
 * checks or conversion.
 */
package com.app.product.ama.utilities;

/**
 * A service provider as listed by the server. image_url stays null until the banner url has been
 * fetched.
 */
public class ProviderData {
    /**
     * Setters store values as given. Nothing limits serial or category to a range, or payStatus to
     * a set of values.
     */
    int serial, category;
    String name, address, payStatus;
    /**
     * Stored as a float, the same type ViewProfileMember uses for its rating extra.
     */
    float rating;
    String image_url = null;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
