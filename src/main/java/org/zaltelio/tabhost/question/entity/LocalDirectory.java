package org.zaltelio.tabhost.question.entity;

import java.util.List;

public class LocalDirectory {

    public int rulesId;
    public String title;
    /**
     * examCount is stored on its own and is not derived from exams; nothing here keeps the two in
     * step.
     */
    public int examCount;
    /**
     * Public fields and accessors both reach the same storage.
     */
    public List<LocalExam> exams;

    public int getRulesId() {
        return rulesId;
    }

    public void setRulesId(int rulesId) {
        this.rulesId = rulesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public List<LocalExam> getExams() {
        return exams;
    }

    public void setExams(List<LocalExam> exams) {
        this.exams = exams;
    }
}
