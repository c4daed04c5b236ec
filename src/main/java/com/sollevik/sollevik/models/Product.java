/*
 * A plain data holder. Every field is public and also has a getter and setter that read or write
 * it directly, with no checks or derived values, so code can fill it field by field or through the
 * accessors. Unset strings stay null and an unset id stays 0.
 */
package com.sollevik.sollevik.models;

/**
 * A product shown with a crag or route (a guide book, for example); photo is the URL of its large
 * image and url the page it links to.
 */
public class Product {
    public int id;
    public String name;
    public String brand;
    public String description;
    public String photo;
    public String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
