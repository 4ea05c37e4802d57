/*
 * Serializable bean for one lesson in a month's schedule, filled by
 * JsonParse.parseJsonToMonthScheduLeList. It adds getFormatedDate so that a calendar can match
 * lessons to cells by a yyyy-MM-dd string.
 */
package org.minotra.edu.entity;

import org.minotra.edu.util.Constants;

import java.io.Serializable;

/**
 * 某月的课程安排
 */
public class MonthScheduLeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Raw date string from the server; it may include a T-separated time part.
     */
    private String Date;
    private String Time;
    private String Zxtype;
    private String TeacherName;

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

    /**
     * 课程日期，格式 yyyy-MM-dd，与日历格子的日期比较
     */
    public String getFormatedDate() {
        // Delegates to Constants.formatDate: a yyyy-MM-ddTHH:mm:ss value is cut to yyyy-MM-dd,
        // null or empty gives "", and text that no known pattern parses comes back unchanged.
        return Constants.formatDate(Date);
    }
}
