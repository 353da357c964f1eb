/*
 * Holds one multiple-choice question, with its four option texts and the correct answer, and also
 * the student's answer and whether it was right. Everything is kept through plain accessors. It
 * implements Serializable, so a question with its answer state can be passed wherever Java
 * serialization is accepted.
 */
package com.obrevik.digitalsakshar.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding or renaming
 * fields makes older serialized forms unreadable.
 */
public class TestData implements Serializable {

    String Questionid;
    String Question;
    String Option1;
    String Option2;
    String Option3;
    String Option4;
    /**
     * Correctanswer and StudAnswer are text. Nothing in this class compares them or sets
     * isCorrect, so callers must keep isCorrect in step with the answers.
     */
    String Correctanswer;
    /**
     * sr_no also defaults to 0 before it is set.
     */
    int sr_no;
    boolean isCorrect;
    String StudAnswer;
    /**
     * The chosen option is an int that reads 0 until setStudOpt is called.
     */
    int studOpt;

    public int getSr_no() {
        return sr_no;
    }

    public void setSr_no(int sr_no) {
        this.sr_no = sr_no;
    }

    public String getQuestionid() {
        return Questionid;
    }

    public void setQuestionid(String questionid) {
        Questionid = questionid;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getOption1() {
        return Option1;
    }

    public void setOption1(String option1) {
        Option1 = option1;
    }

    public String getOption2() {
        return Option2;
    }

    public void setOption2(String option2) {
        Option2 = option2;
    }

    public String getOption3() {
        return Option3;
    }

    public void setOption3(String option3) {
        Option3 = option3;
    }

    public String getOption4() {
        return Option4;
    }

    public void setOption4(String option4) {
        Option4 = option4;
    }

    public String getCorrectanswer() {
        return Correctanswer;
    }

    public void setCorrectanswer(String correctanswer) {
        Correctanswer = correctanswer;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public String getStudAnswer() {
        return StudAnswer;
    }

    public void setStudAnswer(String studAnswer) {
        StudAnswer = studAnswer;
    }

    public int getStudOpt() {
        return studOpt;
    }

    public void setStudOpt(int studOpt) {
        this.studOpt = studOpt;
    }
}
