/*
 * Holds one weekly learning-ability score entry in learn_ability_week_info. The entry has a status
 * code, score type, score and schedule date, all strings with plain accessors.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 学习力实体类
 */
@Table(name = "learn_ability_week_info")
public class LearnAbilityWeekInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column
    private String statusCode;
    @Column
    private String ScoreType;
    /**
     * Stored as text even though it is a score, so numeric use needs parsing; LineChartInfo keeps
     * its score as an int.
     */
    @Column
    private String Score;
    @Column
    private String ScheduleDate;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getScoreType() {
        return ScoreType;
    }

    public void setScoreType(String scoreType) {
        ScoreType = scoreType;
    }

    public String getScheduleDate() {
        return ScheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        ScheduleDate = scheduleDate;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }
}
