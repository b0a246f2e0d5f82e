/*
 * Records each outgoing SMS in the DRATETO_INTERFACE table and later stores the gateway's reply on
 * the same row, matched by the request's client id as SMS_ID. Both methods use a Connection owned
 * by the caller: they close only their statement and never commit, so the caller's auto-commit
 * setting decides when rows become permanent. Every failure is rethrown as a plain Exception whose
 * message starts with PROGRAM_NAME and the method name.
 */
package com.drateto.dao;

import com.drateto.bean.SmsRequestBean;
import com.drateto.bean.SmsResponseBean;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class DratetoDao {
    private static final String PROGRAM_NAME = "DratetoDao.class";
    public void insertSms(Connection conn, SmsRequestBean sendBean) throws Exception {
        PreparedStatement insertStmt = null;
        StringBuilder mySQL = null;
        int index = 1;
        try {
            mySQL = new StringBuilder();
            mySQL.append("INSERT INTO DRATETO_INTERFACE (SMS_ID, MOBILE, TRX_CODE, SHOPPER_REF_NO)");
            mySQL.append(" VALUES (?,?,?,?)");
            insertStmt = conn.prepareStatement(mySQL.toString());
            insertStmt.setString(index++, sendBean.getClientId());
            insertStmt.setString(index++, sendBean.getMobileNo());
            insertStmt.setString(index++, sendBean.getTransactionCode());
            insertStmt.setInt(index++, sendBean.getShopperRefNo());
            // Fewer than one inserted row is treated as a failure; the exception is caught below
            // and rewrapped, so its text follows the prefix.
            if (insertStmt.executeUpdate() < 1) {
                throw new Exception("No record Inserted. SMS_ID[" + sendBean.getClientId() + "]");
            }
        } catch (Exception e) {
            throw new Exception(PROGRAM_NAME + " - insertSms() - Error : " + e.getMessage());
        } finally {
            if (insertStmt != null) {
                insertStmt.close();
            }
        }
    }

    public void updateSms(Connection conn, SmsResponseBean resultBean) throws Exception {
        PreparedStatement updateStmt = null;
        StringBuilder mySQL = null;
        int index = 1;
        try {
            mySQL = new StringBuilder();
            mySQL.append("UPDATE DRATETO_INTERFACE");
            // MODIFY_DATETIME is set by the database clock, not bound from the bean.
            mySQL.append(" SET MESSAGE_ID=?, STATUS_CODE=?, STATUS_DESC=?, MODIFY_DATETIME=CURRENT TIMESTAMP");
            mySQL.append(" WHERE SMS_ID=? ");
            updateStmt = conn.prepareStatement(mySQL.toString());
            updateStmt.setString(index++, resultBean.getMessageId());
            updateStmt.setString(index++, resultBean.getStatusCode());
            updateStmt.setString(index++, resultBean.getStatusDescription());
            updateStmt.setString(index++, resultBean.getClientId());
            // A reply whose client id matches no row is only logged, unlike insertSms.
            if (updateStmt.executeUpdate() < 1) {
                System.out.println("No record updated. SMS Id[" + resultBean.getClientId() + "]");
            }
        } catch (Exception e) {
            throw new Exception(PROGRAM_NAME + " : updateSms() - (SMS Id : " + resultBean.getClientId() + ") - Error : " + e.getMessage());
        } finally {
            if (updateStmt != null) {
                updateStmt.close();
            }
        }
    }
}
