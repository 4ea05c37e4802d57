/*
 * Holds one point of a line chart in line_chart_info: the score and week label it shows, the drawn
 * x and y position, and the x position of its label text. The coordinates are stored alongside the
 * data, so a saved point keeps whatever layout values were last set.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 折线图表数据类
 */
@Table(name = "line_chart_info")
public class LineChartInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * An integer score, so a text score must be converted before it is set here.
     */
    @Column
    private int Score;
    @Column
    private String Weeks;
    @Column
    private float pointX;
    @Column
    private float pointY;
    /**
     * Only an x position is stored for the label text; no separate label y exists.
     */
    @Column
    private float textX;

    public String getWeeks() {
        return Weeks;
    }

    public void setWeeks(String weeks) {
        Weeks = weeks;
    }

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public float getTextX() {
        return textX;
    }

    public void setTextX(float textX) {
        this.textX = textX;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }
}
