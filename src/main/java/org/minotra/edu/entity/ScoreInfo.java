/*
 * Holds one score record in score_info, mapped to JSON through fastjson with keys equal to the
 * field names. It carries the score and student ids, the year, a numeric score type, subject,
 * score text, grade, creation time and an enabled flag. Accessors are plain, with annotations on
 * the getters only.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 成绩实体类
 */
@Table(name = "score_info")
public class ScoreInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column
    private int ScoreID;
    @Column
    private int StudentID;
    @Column
    private int CurrYear;
    /**
     * The score type is an int here, while LearnAbilityWeekInfo keeps its ScoreType as a string.
     */
    @Column
    private int ScoreType;
    @Column
    private String Subject;
    /**
     * Text, so non-numeric marks can be held; sums or averages need parsing first.
     */
    @Column
    private String Score;
    @Column
    private String Grade;
    @Column
    private String CreateTime;
    @Column
    private boolean IsEnabled;

    @JSONField(name = "ScoreID")
    public int getScoreID() {
        return ScoreID;
    }

    public void setScoreID(int ScoreID) {
        this.ScoreID = ScoreID;
    }

    @JSONField(name = "StudentID")
    public int getStudentID() {
        return StudentID;
    }

    public void setStudentID(int StudentID) {
        this.StudentID = StudentID;
    }

    @JSONField(name = "Subject")
    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    @JSONField(name = "Score")
    public String getScore() {
        return Score;
    }

    public void setScore(String Score) {
        this.Score = Score;
    }

    @JSONField(name = "ScoreType")
    public int getScoreType() {
        return ScoreType;
    }

    public void setScoreType(int ScoreType) {
        this.ScoreType = ScoreType;
    }

    @JSONField(name = "CurrYear")
    public int getCurrYear() {
        return CurrYear;
    }

    public void setCurrYear(int CurrYear) {
        this.CurrYear = CurrYear;
    }

    @JSONField(name = "Grade")
    public String getGrade() {
        return Grade;
    }

    public void setGrade(String Grade) {
        this.Grade = Grade;
    }

    @JSONField(name = "CreateTime")
    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    /**
     * Bean naming would turn isIsEnabled into the key "isEnabled"; the annotation keeps it as
     * "IsEnabled".
     */
    @JSONField(name = "IsEnabled")
    public boolean isIsEnabled() {
        return IsEnabled;
    }

    public void setIsEnabled(boolean IsEnabled) {
        this.IsEnabled = IsEnabled;
    }
}
