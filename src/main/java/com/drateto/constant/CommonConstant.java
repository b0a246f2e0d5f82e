/*
 * String constants shared by the SMS code: status codes kept as strings, the separators
 * DratetoService uses to build bulk request bodies, and a project suffix.
 */
package com.drateto.constant;

public class CommonConstant {
    
    public static final String ERROR_CODE_SCHEDULE_DELIVER       = "0";
    public static final String ERROR_CODE_DELIVERED_OWNER_       = "1";
    public static final String ERROR_CODE_DELIVERED_OWNER2_      = "2";
    public static final String ERROR_CODE_DELIVERED_MOBILE       = "4";
    public static final String ERROR_CODE_CONTENT_ERROR          = "5";
    public static final String ERROR_CODE_MOBILE_ERROR           = "6";
    public static final String ERROR_CODE_SMS_STOP               = "7";
    public static final String ERROR_CODE_TIMEOUT                = "8";
    public static final String ERROR_CODE_SCHEDULE_CANCEL        = "9";
    
    /**
     * Goes between the fields of one bulk record; the CRLF below goes between records.
     */
    public static final String SMS_CONTENT_SEPERATOR_BULK        = "$$";
    public static final String SMS_CONTENT_NEW_LINE              = "\r\n";
    
    /**
     * Appended to the response URL key in PropBean.getResponseURL.
     */
    public static final String PROJECT_NAME_ACES_TAIWAN          = ".ac.tw";
}
