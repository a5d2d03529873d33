/*
 * Parses a message that announces terminals added to or removed from the account. Gson turns its
 * "operations" array into Operation entries, each naming a terminal by tid and sn together with
 * its software version. When the key is missing the list stays null, so callers must check it
 * before iterating.
 */
package com.calvilia.qiji.services.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 终端增删通知：每个操作添加(optype非0)或删除(optype为0)一个终端
 */
public class S4 {

    @SerializedName("operations")
    @Expose
    private List<Operation> operations;

    public List<Operation> getOperations() {
        return operations;
    }

    public void setOperations(List<Operation> operations) {
        this.operations = operations;
    }

    public static class Operation {

        @SerializedName("optype")
        @Expose
        private int optype;

        @SerializedName("tid")
        @Expose
        private String tid;

        @SerializedName("sn")
        @Expose
        private String sn;

        @SerializedName("soft_version")
        @Expose
        private String softVersion;

        /**
         * A missing key leaves this int at its default of 0, which reads as a delete.
         */
        public int getOptype() {
            return optype;
        }

        public void setOptype(int optype) {
            this.optype = optype;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getSoftVersion() {
            return softVersion;
        }

        public void setSoftVersion(String softVersion) {
            this.softVersion = softVersion;
        }
    }
}
