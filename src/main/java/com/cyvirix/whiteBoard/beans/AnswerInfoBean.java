package com.cyvirix.whiteBoard.beans;

/**
 * One recognised handwritten answer: the letter and the y of the last point written, sent as part
 * of correct_answer.
 */
public class AnswerInfoBean {
    private String y;
    private String answer;

    public void setY(String y) {
        this.y = y;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
