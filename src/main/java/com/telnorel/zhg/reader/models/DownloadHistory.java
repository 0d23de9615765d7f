/*
 * Represents one download record as a serializable bean of string fields with plain getters and
 * setters, with nothing computed or validated. Times, type and ids are all kept as text, so any
 * sorting, date handling or numeric comparison is left to the caller.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;

/**
 * 下载记录
 */
public class DownloadHistory implements Serializable{
    private String Cover;
    /**
     * CreateTime and OverTime are raw strings; comparing them as dates needs parsing, and either
     * may be null.
     */
    private String CreateTime;
    private String ResEdit;
    private String ResId;
    private String OverTime;
    private String ResName;
    private String Device;
    private String Remark;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getResType() {
        return ResType;
    }

    public void setResType(String resType) {
        ResType = resType;
    }

    /**
     * Declared after its accessors but behaves like every other field: it stays null until it is
     * set or parsed.
     */
    private String ResType;

    public String getResId() {
        return ResId;
    }

    public void setResId(String resId) {
        ResId = resId;
    }

    public String getResEdit() {
        return ResEdit;
    }

    public void setResEdit(String resEdit) {
        ResEdit = resEdit;
    }

    public String getOverTime() {
        return OverTime;
    }

    public void setOverTime(String overTime) {
        OverTime = overTime;
    }

    public String getResName() {
        return ResName;
    }

    public void setResName(String resName) {
        ResName = resName;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
