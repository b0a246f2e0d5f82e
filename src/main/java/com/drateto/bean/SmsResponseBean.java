/*
 * Holds the result of sending one message, as DratetoService returns it: the client id the message
 * went out under, the gateway's message id, a status code and description, and a duplicate marker,
 * all as strings. The tests compare statusCode with CommonConstant's error codes, and
 * SendSmsExample prints every field as it is.
 */
package com.drateto.bean;

public class SmsResponseBean {
    private String clientId;
    private String messageId;
    private String statusCode;
    private String statusDescription;
    private String duplicate;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getDuplicate() {
        return duplicate;
    }

    public void setDuplicate(String duplicate) {
        this.duplicate = duplicate;
    }
}
