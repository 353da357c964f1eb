/*
 * Carries the user id, name and image URL shown on a home screen, each with a plain getter and
 * setter.
 */
package com.obrevik.digitalsakshar.model;

import java.util.ArrayList;

public class HomeData
{
    String UserId;
    String Username;
    String ImageUrl;
    /**
     * This field has no accessor in this class.
     */
    ArrayList<HomeDataPopular> populars;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
