/*
 * Mutable holder for a param string, dpId, columnSeq, columName and useType; the numeric fields
 * are Integer, so unset values read as null rather than zero.
 */
package com.ralrivo.tc.runner;

public class DataPortInfo {

    private String param;
    private Integer dpId;
    private Integer columnSeq;
    private String columName;
    private Integer useType;

    /**
     * Leaves every field null until its setter is called.
     */
    public DataPortInfo() {
    }

    public Integer getDpId() {
        return dpId;
    }

    public void setDpId(Integer dpId) {
        this.dpId = dpId;
    }

    public Integer getColumnSeq() {
        return columnSeq;
    }

    public void setColumnSeq(Integer columnSeq) {
        this.columnSeq = columnSeq;
    }


    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    public String getColumName() {
        return columName;
    }

    public void setColumName(String columName) {
        this.columName = columName;
    }
}
