/*
 * Holds the id, name and image URL of one course, with plain accessors.
 */
package com.obrevik.digitalsakshar.model;

public class HomeDataRecommended
{
    String CourseId;
    String CourseName;
    /**
     * It has the same fields as HomeDataPopular, but the two types cannot be swapped for each
     * other in typed code.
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
