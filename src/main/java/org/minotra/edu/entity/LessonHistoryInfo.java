/*
 * Record for a lesson already taken, together with its appraisal. It maps to the ActiveAndroid
 * table lesson_history_info, where each @Column field is a column, and
 * JsonParse.parseJsonToLessonHisList fills it from JSON.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 已上课程及其评价
 */
@Table(name = "lesson_history_info")
public class LessonHistoryInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This id comes from the server and is separate from the row id ActiveAndroid's Model manages.
     * Being an int, it is 0 when the JSON omits it.
     */
    @Column
    private int lessonId;
    /**
     * Date and Time are stored as the raw server strings; no formatting is applied here, unlike
     * MonthScheduLeInfo.getFormatedDate.
     */
    @Column
    private String Date;
    @Column
    private String Time;
    @Column
    private String Zxtype;
    @Column
    private String TeacherName;
    /**
     * TeacherId and AppraiseID are ints, so a missing value reads as 0 and cannot be told apart
     * from an actual id of 0.
     */
    @Column
    private int TeacherId;
    @Column
    private int AppraiseID;
    /**
     * The appraisal level is kept as text; its set of possible values is decided by the server.
     */
    @Column
    private String AppraiseLevel;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getZxtype() {
        return Zxtype;
    }

    public void setZxtype(String Zxtype) {
        this.Zxtype = Zxtype;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String TeacherName) {
        this.TeacherName = TeacherName;
    }

    public int getTeacherId() {
        return TeacherId;
    }

    public void setTeacherId(int TeacherId) {
        this.TeacherId = TeacherId;
    }

    public int getAppraiseID() {
        return AppraiseID;
    }

    public void setAppraiseID(int AppraiseID) {
        this.AppraiseID = AppraiseID;
    }

    public String getAppraiseLevel() {
        return AppraiseLevel;
    }

    public void setAppraiseLevel(String AppraiseLevel) {
        this.AppraiseLevel = AppraiseLevel;
    }
}
