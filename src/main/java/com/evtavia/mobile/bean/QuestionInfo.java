/*
 * Holds one question and its answer as plain strings. They can be read or written through the
 * public fields or through unchecked getters and setters, and either may be null until set.
 */
package com.evtavia.mobile.bean;

// 问答
public class QuestionInfo {
    public String question;
    public String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
