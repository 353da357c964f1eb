/*
 * Carries one video together with the competency it belongs to, and is the row type DBHandler
 * reads and writes. InsertVideoTable stores twelve of these fields. GetCompData fills only the
 * competency fields and viewCount, and GetVideoData fills only the topic fields, URLs and
 * viewCount. The download and watch-list flags, the two ratings and sr_no have no column in
 * DBHandler's table, so they never survive a save and reload.
 */
package com.obrevik.digitalsakshar.model;

public class VideosData
{
    /**
     * UpdateVideoTable uses this value to find the rows it rewrites, so changing it before an
     * update targets other rows.
     */
    String Topicid;
    String TopicName;
    String URL;
    String Thumbnail;
    String description;
    /**
     * Five string fields share one declaration. Together they repeat the competency in every video
     * row.
     */
    String CompId,compName,compDesc,compCat,compBackImg;
    /**
     * Holds text either way: the stored view count when GetVideoData fills it, or the number of
     * videos in the competency when GetCompData fills it.
     */
    String viewCount;
    /**
     * Both flags default to false and are kept only in memory.
     */
    boolean isDownloaded,isAddedtoWatchList;
    /**
     * Both ratings default to 0.0 and are not stored by DBHandler.
     */
    double rate,userRating;
    /**
     * Defaults to 0 and is not stored by DBHandler.
     */
    int sr_no;
    /**
     * Maps to the OfflineURL column, which onUpgrade also checks to decide whether the added
     * columns exist.
     */
    String OfflineUrl;

    public int getSr_no() {
        return sr_no;
    }

    public void setSr_no(int sr_no) {
        this.sr_no = sr_no;
    }

    public String getTopicid() {
        return Topicid;
    }

    public void setTopicid(String topicid) {
        Topicid = topicid;
    }

    public String getTopicName() {
        return TopicName;
    }

    public void setTopicName(String topicName) {
        TopicName = topicName;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAddedtoWatchList() {
        return isAddedtoWatchList;
    }

    public void setAddedtoWatchList(boolean addedtoWatchList) {
        isAddedtoWatchList = addedtoWatchList;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getCompId() {
        return CompId;
    }

    public void setCompId(String compId) {
        CompId = compId;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getUserRating() {
        return userRating;
    }

    public void setUserRating(double userRating) {
        this.userRating = userRating;
    }

    public String getOfflineUrl() {
        return OfflineUrl;
    }

    public void setOfflineUrl(String offlineUrl) {
        OfflineUrl = offlineUrl;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getCompDesc() {
        return compDesc;
    }

    public void setCompDesc(String compDesc) {
        this.compDesc = compDesc;
    }

    public String getCompCat() {
        return compCat;
    }

    public void setCompCat(String compCat) {
        this.compCat = compCat;
    }

    public String getCompBackImg() {
        return compBackImg;
    }

    public void setCompBackImg(String compBackImg) {
        this.compBackImg = compBackImg;
    }
}
