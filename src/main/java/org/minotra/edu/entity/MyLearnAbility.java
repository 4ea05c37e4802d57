/*
 * Holds a student's learning-ability summary in the my_xuexili table. It covers grade rank, the
 * share of the city beaten, level number and name, total and weekly score, grade and city head
 * counts, and the next level with its margin. Every value is stored as given, and none is derived
 * from another here.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 学习力属性实体类
 */
@Table(name = "my_xuexili")
public class MyLearnAbility extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Read together with TotalDeptStudentCT, this gives a position such as 5 of 120.
     */
    @Column
    private int DepTorder;//年级名次
    /**
     * A float, so it can hold fractional values such as 85.5; nothing here bounds its range.
     */
    @Column
    private float CityBeater;//超过百分比
    /**
     * The level number and LevelName are set separately, so callers must keep them matching.
     */
    @Column
    private int lv;// 等级
    @Column
    private int TotalScore;// 总分
    @Column
    private String LevelName;// 等级名称
    @Column
    private int TotalDeptStudentCT;// 年级人数
    @Column
    private int TotalCityStudentCT;// 全市人数
    /**
     * Kept apart from TotalScore and NextLevelName; changing TotalScore does not recompute it.
     */
    @Column
    private int NextMargin;// 下级离你差多少分
    @Column
    private String NextLevelName;// 下一级的名称
    @Column
    private int WeekScore;// 本周得分

    public int getTotalScore() {
        return TotalScore;
    }

    public void setTotalScore(int totalScore) {
        TotalScore = totalScore;
    }

    public int getWeekScore() {
        return WeekScore;
    }

    public void setWeekScore(int weekScore) {
        WeekScore = weekScore;
    }

    public int getTotalDeptStudentCT() {
        return TotalDeptStudentCT;
    }

    public void setTotalDeptStudentCT(int totalDeptStudentCT) {
        TotalDeptStudentCT = totalDeptStudentCT;
    }

    public int getTotalCityStudentCT() {
        return TotalCityStudentCT;
    }

    public void setTotalCityStudentCT(int totalCityStudentCT) {
        TotalCityStudentCT = totalCityStudentCT;
    }

    public float getCityBeater() {
        return CityBeater;
    }

    public void setCityBeater(float cityBeater) {
        CityBeater = cityBeater;
    }

    public int getDepTorder() {
        return DepTorder;
    }

    public void setDepTorder(int depTorder) {
        DepTorder = depTorder;
    }

    public String getLevelName() {
        return LevelName;
    }

    public void setLevelName(String levelName) {
        LevelName = levelName;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public String getNextLevelName() {
        return NextLevelName;
    }

    public void setNextLevelName(String nextLevelName) {
        NextLevelName = nextLevelName;
    }

    public int getNextMargin() {
        return NextMargin;
    }

    public void setNextMargin(int nextMargin) {
        NextMargin = nextMargin;
    }
}
