/*
 * Holds the id, name and image URL of one course, with plain accessors.
 */
package com.obrevik.digitalsakshar.model;

public class HomeDataPopular
{
    String CourseId;
    String CourseName;
    /**
     * HomeData declares a list of this type, so these three fields make up one entry of that list.
     */
    String CourseImageUrl;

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
}
