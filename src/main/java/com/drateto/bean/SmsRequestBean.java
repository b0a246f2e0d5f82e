/*
 * Mutable holder for one outgoing SMS, with plain getters and setters and no checks. Callers set
 * the mobile number, member name, text and project name and pass the bean, alone or in a list, to
 * DratetoService. The tests then read getClientId() from the same object, so they expect the send
 * to have filled it in.
 */
package com.drateto.bean;

public class SmsRequestBean {
    private String clientId;
    private String mobileNo;
    private String transactionCode;
    /**
     * A primitive, so it reads 0 when never set.
     */
    private int shopperRefNo;
    private String memberName;
    private String projectName;
    private String content;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public int getShopperRefNo() {
        return shopperRefNo;
    }

    public void setShopperRefNo(int shopperRefNo) {
        this.shopperRefNo = shopperRefNo;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
