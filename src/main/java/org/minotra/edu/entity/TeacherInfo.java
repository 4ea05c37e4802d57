/*
 * Holds one teacher entry in teacher_info, linked to a student through Studentid. It stores
 * teacher id, course, display order, name and phone, all with plain accessors. Unlike HomeWorkInfo
 * and ScoreInfo, it has no @JSONField names.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 老师实体类
 */
@Table(name = "teacher_info")
public class TeacherInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column
    private int Teacherid;
    @Column
    private String Kecheng;
    @Column
    private int Orders;
    @Column
    private String Teachername;
    /**
     * Kept as text, so leading zeros and symbols are preserved.
     */
    @Column
    private String Tel;

    /**
     * Nothing here makes Teacherid unique, so the same teacher id can appear in several rows, one
     * per Studentid.
     */
    @Column
    private int Studentid;

    public int getStudentid() {
        return Studentid;
    }

    public void setStudentid(int studentid) {
        Studentid = studentid;
    }

    public String getKecheng() {
        return Kecheng;
    }

    public void setKecheng(String kecheng) {
        Kecheng = kecheng;
    }

    public int getTeacherid() {
        return Teacherid;
    }

    public void setTeacherid(int teacherid) {
        Teacherid = teacherid;
    }

    public String getTeachername() {
        return Teachername;
    }

    public void setTeachername(String teachername) {
        Teachername = teachername;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public int getOrders() {
        return Orders;
    }

    public void setOrders(int orders) {
        Orders = orders;
    }
}
