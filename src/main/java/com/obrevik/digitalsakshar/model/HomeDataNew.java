/*
 * Holds one home-screen course or video entry: course text, category, view and progress strings,
 * module and competency ids, a test flag and a video count. Every field is reached through plain
 * accessors with no checks. CourseDescription and description are separate fields, so setting one
 * leaves the other unchanged.
 */
package com.obrevik.digitalsakshar.model;

public class HomeDataNew
{
    String CourseId;
    String CourseName;
    String CourseImageUrl;
    String CourseDescription;
    String Category;
    String description;
    /**
     * View count, video percent and marks are strings. numOfVideos is the only numeric count in
     * this class.
     */
    String viewCount;
    String videoUrl;
    String videoPercent;
    String marksObtained;
    String ModuleImg_Back;
    /**
     * Both ids are declared on one line and are read with getModId and getCompId.
     */
    String modId,compId;
    /**
     * Defaults to false. The accessors are named isTestAvailabe and setTestAvailabe, spelled as
     * the field is.
     */
    boolean isTestAvailabe;
    /**
     * An int that reads 0 until setNumOfVideos is called, so 0 can mean either unset or no videos.
     */
    int numOfVideos;

    public boolean isTestAvailabe() {
        return isTestAvailabe;
    }

    public void setTestAvailabe(boolean testAvailabe) {
        isTestAvailabe = testAvailabe;
    }

    public String getModuleImg_Back() {
        return ModuleImg_Back;
    }

    public void setModuleImg_Back(String moduleImg_Back) {
        ModuleImg_Back = moduleImg_Back;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String courseId) {
        CourseId = courseId;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public String getCourseImageUrl() {
        return CourseImageUrl;
    }

    public void setCourseImageUrl(String courseImageUrl) {
        CourseImageUrl = courseImageUrl;
    }

    public String getCourseDescription() {
        return CourseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        CourseDescription = courseDescription;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPercent() {
        return videoPercent;
    }

    public void setVideoPercent(String videoPercent) {
        this.videoPercent = videoPercent;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }

    public String getModId() {
        return modId;
    }

    public void setModId(String modId) {
        this.modId = modId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public int getNumOfVideos() {
        return numOfVideos;
    }

    public void setNumOfVideos(int numOfVideos) {
        this.numOfVideos = numOfVideos;
    }
}
