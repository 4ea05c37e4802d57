/*
 * Study-room notice record mapped to the ActiveAndroid table zixi_bar_info, with each @Column
 * field a column. JsonParse.parseJsonToZiXiBarInfoList fills it from JSON.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 自习吧通知
 */
@Table(name = "zixi_bar_info")
public class ZiXiBarInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The server id is kept apart from ActiveAndroid's own row id and defaults to 0 when the JSON
     * omits it.
     */
    @Column
    private int zixibaId;
    @Column
    private String Kemu;
    /**
     * Date and time stay as two separate raw strings.
     */
    @Column
    private String Odate;
    @Column
    private String Otime;
    @Column
    private String Grade;

    public int getZixibaId() {
        return zixibaId;
    }

    public void setZixibaId(int zixibaId) {
        this.zixibaId = zixibaId;
    }

    public String getKemu() {
        return Kemu;
    }

    public void setKemu(String Kemu) {
        this.Kemu = Kemu;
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
