/*
 * Holds one course's achievement fields as plain strings, with a getter and setter for each field
 * and no checks or conversion.
 */
package com.obrevik.digitalsakshar.model;

public class AchievementsData
{
    /**
     * The fields are package-private, so other classes in the model package can read or write them
     * without the accessors.
     */
    String CourseId;
    String CourseName;
    String description;
    String CourseImg_Back;
    /**
     * A String here, while DashboardData keeps the same flag as a boolean, so callers must compare
     * text.
     */
    String IsTestAvailable;
    /**
     * The percent and the marks are kept exactly as given and are never parsed in this class.
     */
    String courseVideoPercent;
    String marksObtained;

    public String getCourseId()
    {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCourseImg_Back() {
        return CourseImg_Back;
    }

    public void setCourseImg_Back(String courseImg_Back) {
        CourseImg_Back = courseImg_Back;
    }

    public String getIsTestAvailable() {
        return IsTestAvailable;
    }

    public void setIsTestAvailable(String isTestAvailable) {
        IsTestAvailable = isTestAvailable;
    }


    public String getCourseVideoPercent() {
        return courseVideoPercent;
    }

    public void setCourseVideoPercent(String courseVideoPercent) {
        this.courseVideoPercent = courseVideoPercent;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }
}
