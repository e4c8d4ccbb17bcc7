/*
 * Holds the reply to a supplier activation query: the fields it inherits from BaseBean plus one
 * nested result object. That object carries actiatveStatus, supplier, svcNumber and iccid as
 * strings, each with a plain getter and setter.
 */
package com.ixvorio.register.bean;

public class QuerySupplierActiveBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * This is a non-static inner class, so every instance is bound to an enclosing
     * QuerySupplierActiveBean. Code that builds one directly needs an outer instance, written as
     * outer.new ResultBean().
     */
    public class ResultBean {

        private String actiatveStatus;
        private String supplier;
        private String svcNumber;
        private String iccid;

        public String getSvcNumber() {
            return svcNumber;
        }

        public void setSvcNumber(String svcNumber) {
            this.svcNumber = svcNumber;
        }

        public String getIccid() {
            return iccid;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public String getSupplier() {
            return supplier;
        }

        public void setSupplier(String supplier) {
            this.supplier = supplier;
        }

        public String getActiatveStatus() {
            return actiatveStatus;
        }

        public void setActiatveStatus(String actiatveStatus) {
            this.actiatveStatus = actiatveStatus;
        }
    }
}
