/*
 * Holds a member's point account for one year in a table spelled memeber_point_info, and queries
 * must use that exact name. The account has total, used and available points, start and end dates,
 * and a flag. All values are plain strings, so no relation between the totals is enforced here.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 会员积分实体类
 */
@Table(name = "memeber_point_info")
public class MemberPointInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column
    private String PointYear;
    /**
     * Total, used and available points are independent fields: setting UsePoint to "30" leaves
     * AvailablePoint unchanged.
     */
    @Column
    private String TotalPoint;
    @Column
    private String UsePoint;
    @Column
    private String AvailablePoint;
    @Column
    private String StartDate;
    @Column
    private String EndDate;
    /**
     * A free-text flag; this class gives its values no meaning.
     */
    @Column
    private String PointFlag;

    public String getPointYear() {
        return PointYear;
    }

    public void setPointYear(String pointYear) {
        PointYear = pointYear;
    }

    public String getTotalPoint() {
        return TotalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        TotalPoint = totalPoint;
    }

    public String getUsePoint() {
        return UsePoint;
    }

    public void setUsePoint(String usePoint) {
        UsePoint = usePoint;
    }

    public String getAvailablePoint() {
        return AvailablePoint;
    }

    public void setAvailablePoint(String availablePoint) {
        AvailablePoint = availablePoint;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getPointFlag() {
        return PointFlag;
    }

    public void setPointFlag(String pointFlag) {
        PointFlag = pointFlag;
    }
}
