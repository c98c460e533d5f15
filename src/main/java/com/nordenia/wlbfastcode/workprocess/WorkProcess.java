/*
 * Plain data holder for one work process row, filled field by field from the server's JSON in
 * setListData and read back for display and for the picked result.
 */
package com.nordenia.wlbfastcode.workprocess;

public class WorkProcess {
    private String rec;
    /**
     * Matched against the stored gxtypeid while pages load, and saved as gxtypeid when the row is
     * confirmed.
     */
    private String typeId;
    private String parId;
    private String sonnum;
    private String usercode;
    private String fullname;

    public WorkProcess() {
    }

    public String getRec() {
        return rec;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getParId() {
        return parId;
    }

    public void setParId(String parId) {
        this.parId = parId;
    }

    public String getSonnum() {
        return sonnum;
    }

    public void setSonnum(String sonnum) {
        this.sonnum = sonnum;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
