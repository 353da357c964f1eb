/*
 * Holds one dashboard course entry: course text fields, progress strings, a module image, the
 * module and competency ids, and a test-availability flag. Every field is reached through a
 * matching getter and setter with no logic.
 */
package com.obrevik.digitalsakshar.model;

public class DashboardData
{
    String CourseId;
    String CourseName;
    String description;
    String CourseImg_Back;
    /**
     * A primitive boolean, so it reads false until set. The getter below is named
     * getIsTestAvailable rather than isIsTestAvailable.
     */
    boolean IsTestAvailable;
    /**
     * Progress and marks stay strings, so no range or format is checked here.
     */
    String courseVideoPercent;
    String marksObtained;
    String ModuleImg_Back;
    /**
     * modId and compId share one declaration and have separate accessors below.
     */
    String modId,compId;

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

    public boolean getIsTestAvailable() {
        return IsTestAvailable;
    }

    public void setIsTestAvailable(boolean isTestAvailable) {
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

    public String getModuleImg_Back() {
        return ModuleImg_Back;
    }

    public void setModuleImg_Back(String moduleImg_Back) {
        ModuleImg_Back = moduleImg_Back;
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
}
