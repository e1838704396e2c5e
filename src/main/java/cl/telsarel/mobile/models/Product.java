/*
 * Product summary with name, brand, image, price, full name and optional size and color lists.
 * hasSizes, hasColors and requiresFeatureSelect treat a null list the same as an empty one.
 */
package cl.telsarel.mobile.models;

import java.util.List;

public class Product {
    private int id;
    private String productName;
    private String brandName;
    private String image;
    private double price;

    private List<IdName> sizes, colors;
    private String fullName;

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public List<IdName> getSizes() {
        return sizes;
    }

    public List<IdName> getColors() {
        return colors;
    }

    /**
     * True as soon as the list has a single entry, whereas requiresFeatureSelect needs more than
     * one.
     */
    public boolean hasSizes() {
        return sizes != null && sizes.size() > 0;
    }

    public boolean hasColors() {
        return colors != null && colors.size() > 0;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * True only when sizes or colors offer more than one option: one size with three colors
     * returns true, while one size with one color, or null lists, returns false.
     */
    public boolean requiresFeatureSelect() {
        return (getSizes() != null && getSizes().size() > 1) || (getColors() != null && getColors().size() > 1);
    }
}
