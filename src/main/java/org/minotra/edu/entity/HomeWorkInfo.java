/*
 * Represents one homework item, stored in the homework_info table and mapped to JSON with
 * fastjson. Every getter carries a @JSONField name equal to its field name. This keeps JSON keys
 * capitalised, such as "ArrangeTime" rather than the "arrangeTime" that bean naming would give.
 * The item records arrangement and submission times, the student's message, a to-teacher flag,
 * processing status, time and remark, and a comma-separated attachment list.
 */
package org.minotra.edu.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 作业实体类
 */
@Table(name = "homework_info")
public class HomeWorkInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column
    private String ArrangeTime;    //布置时间
    @Column
    private int HomeWorkID;           //作业ID
    @Column
    private int StudentId;          //学生ID
    @Column
    private String Subject;            //学科
    @Column
    private String StudentMsg;         //学生的留言
    /**
     * This flag is an int while IsProcess is a boolean, so in JSON one appears as a number and the
     * other as true or false.
     */
    @Column
    private int ToTeacher;            // 是否发送给老师
    @Column
    private String SubTime;        //提交时间
    /**
     * With the annotation the key stays "IsProcess"; bean naming from getIsProcess alone would
     * give "isProcess".
     */
    @Column
    private boolean IsProcess;       //是否已经被老师处理
    @Column
    private String ProcessTime;    //处理时间
    @Column
    private String ProcessRemark;  //老师处理备注
    /**
     * All attachments share one string separated by commas, so "a.jpg,b.jpg" holds two entries;
     * splitting is left to the reader.
     */
    @Column
    private String AttachFiles;    //上传的附件（逗号隔开）

    @JSONField(name = "ArrangeTime")
    public String getArrangeTime() {
        return ArrangeTime;
    }

    public void setArrangeTime(String ArrangeTime) {
        this.ArrangeTime = ArrangeTime;
    }

    @JSONField(name = "HomeWorkID")
    public int getHomeWorkID() {
        return HomeWorkID;
    }

    public void setHomeWorkID(int HomeWorkID) {
        this.HomeWorkID = HomeWorkID;
    }

    @JSONField(name = "StudentId")
    public int getStudentId() {
        return StudentId;
    }

    public void setStudentId(int StudentId) {
        this.StudentId = StudentId;
    }

    @JSONField(name = "Subject")
    public String getSubject() {
        return Subject;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    @JSONField(name = "StudentMsg")
    public String getStudentMsg() {
        return StudentMsg;
    }

    public void setStudentMsg(String StudentMsg) {
        this.StudentMsg = StudentMsg;
    }

    @JSONField(name = "ToTeacher")
    public int getToTeacher() {
        return ToTeacher;
    }

    public void setToTeacher(int ToTeacher) {
        this.ToTeacher = ToTeacher;
    }

    @JSONField(name = "SubTime")
    public String getSubTime() {
        return SubTime;
    }

    public void setSubTime(String SubTime) {
        this.SubTime = SubTime;
    }

    /**
     * The getter uses the get prefix for a boolean, unlike ScoreInfo.isIsEnabled; the annotation
     * fixes the key either way.
     */
    @JSONField(name = "IsProcess")
    public boolean getIsProcess() {
        return IsProcess;
    }

    public void setIsProcess(boolean IsProcess) {
        this.IsProcess = IsProcess;
    }

    @JSONField(name = "ProcessTime")
    public String getProcessTime() {
        return ProcessTime;
    }

    public void setProcessTime(String ProcessTime) {
        this.ProcessTime = ProcessTime;
    }

    @JSONField(name = "ProcessRemark")
    public String getProcessRemark() {
        return ProcessRemark;
    }

    public void setProcessRemark(String ProcessRemark) {
        this.ProcessRemark = ProcessRemark;
    }

    @JSONField(name = "AttachFiles")
    public String getAttachFiles() {
        return AttachFiles;
    }

    public void setAttachFiles(String attachFiles) {
        AttachFiles = attachFiles;
    }
}
