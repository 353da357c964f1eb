package com.obrevik.digitalsakshar.model;

/**
 * One search result: a video topic and the competency it belongs to.
 */
public class SearchData
{
    private String compId;
    private String topicId;
    private String topicName;
    private String url;
    private double rate;
    private boolean watchlist;
    private String thumb_img;
    private String description;

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setWatchlist(boolean watchlist) {
        this.watchlist = watchlist;
    }

    public String getThumb_img() {
        return thumb_img;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
