/*
 * Carries one competency's id, name, description, image and content counts for display, plus a
 * list position and a dashboard flag, all set and read through accessors.
 */
package com.obrevik.digitalsakshar.model;

public class CompetencyData
{
    String compId;
    String compName;
    String compDesc;
    String compImg;
    /**
     * The video, PDF and MCQ counts are strings, so callers must parse them before doing
     * arithmetic.
     */
    String videocount;
    String pdfcount;
    String MCQcount;
    /**
     * An int, so it reads 0 until setSr_no is called.
     */
    int sr_no;
    /**
     * A boxed Boolean, so getDashboard returns null until it is set. Unboxing that null into a
     * boolean throws NullPointerException.
     */
    Boolean isDashboard;

    public int getSr_no() {
        return sr_no;
    }

    public void setSr_no(int sr_no) {
        this.sr_no = sr_no;
    }

    public Boolean getDashboard() {
        return isDashboard;
    }

    public void setDashboard(Boolean dashboard) {
        isDashboard = dashboard;
    }

    public String getCompDesc()
    {
        return compDesc;
    }

    public void setCompDesc(String compDesc)
    {
        this.compDesc = compDesc;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getCompImg() {
        return compImg;
    }

    public void setCompImg(String compImg) {
        this.compImg = compImg;
    }

    public String getVideocount() {
        return videocount;
    }

    public void setVideocount(String videocount) {
        this.videocount = videocount;
    }

    public String getPdfcount() {
        return pdfcount;
    }

    public void setPdfcount(String pdfcount) {
        this.pdfcount = pdfcount;
    }

    public String getMCQcount() {
        return MCQcount;
    }

    public void setMCQcount(String MCQcount) {
        this.MCQcount = MCQcount;
    }

}
