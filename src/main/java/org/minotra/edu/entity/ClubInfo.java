/*
 * Record for a club activity. It maps to the ActiveAndroid table club_info, where each @Column
 * field becomes a column, and JsonParse.parseJsonToClubInfoList fills it from JSON.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 精英俱乐部活动
 */
@Table(name = "club_info")
public class ClubInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This id comes from the JSON and is stored as its own column; it is separate from the row id
     * that ActiveAndroid's Model keeps. It stays 0 when the JSON lacks it.
     */
    @Column
    private int clubInfoId;
    @Column
    private String Topic;
    /**
     * Date and time are kept as two raw strings, with no parsing.
     */
    @Column
    private String Odate;
    @Column
    private String Otime;
    @Column
    private String Grade;

    public int getClubInfoId() {
        return clubInfoId;
    }

    public void setClubInfoId(int clubInfoId) {
        this.clubInfoId = clubInfoId;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String Topic) {
        this.Topic = Topic;
    }

    public String getOdate() {
        return Odate;
    }

    public void setOdate(String Odate) {
        this.Odate = Odate;
    }

    public String getOtime() {
        return Otime;
    }

    public void setOtime(String Otime) {
        this.Otime = Otime;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String Grade) {
        this.Grade = Grade;
    }
}
