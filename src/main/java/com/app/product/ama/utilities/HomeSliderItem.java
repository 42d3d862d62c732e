package com.app.product.ama.utilities;

/**
 * One slide of the image slider: an image url with a caption shown over it.
 */
public class HomeSliderItem {
    private int id;
    private String imageUrl, description, title;

    public HomeSliderItem(int id, String imageUrl, String description, String title) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.description = description;
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
