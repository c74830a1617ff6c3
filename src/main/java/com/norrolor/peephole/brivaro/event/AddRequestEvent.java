/*
 * Plain data carrier for an add request: three strings (bdyname, reqid, method) plus an optional
 * nested OldHolder that carries one oldbdy string. Every field starts null until its setter is
 * called.
 */
package com.norrolor.peephole.brivaro.event;

public class AddRequestEvent {

    private OldHolder extra;

    private String bdyname;

    private String reqid;

    private String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBdyname() {
        return bdyname;
    }

    public void setBdyname(String bdyname) {
        this.bdyname = bdyname;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    /**
     * The OldHolder accessors read and write the field named extra, not a field named oldHolder.
     */
    public OldHolder getOldHolder() {
        return extra;
    }

    public void setOldHolder(OldHolder extra) {
        this.extra = extra;
    }

    public static class OldHolder{

        private String oldbdy;

        public String getOldbdy() {
            return oldbdy;
        }

        public void setOldbdy(String oldbdy) {
            this.oldbdy = oldbdy;
        }
    }
}
