package com.drateto.service;

import com.drateto.bean.PropBean;
import com.drateto.bean.SmsRequestBean;
import com.drateto.bean.SmsResponseBean;
import com.drateto.constant.CommonConstant;
import com.drateto.dao.KeyECoswayDao;
import com.drateto.dao.DratetoDao;
import com.drateto.util.HttpManager;

import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DratetoService {
    private static final String TABLE_KEY_DRATETO = "DRATETO_INTERFACE";
    private static final String SMS_ID_ACTW = "SMS_ID_ACTW";
    private static final String SMS_ID_PREFIX = "ACTW";
    /**
     * Reserves one id, records the message, sends it by GET and stores the gateway's first
     * response record. Runs under whatever auto-commit setting the caller has.
     */
    public SmsResponseBean sendSingleSms(Connection conn, SmsRequestBean smsBean) throws Exception {
        SmsResponseBean resultBean = new SmsResponseBean();
        DratetoDao dao = null;
        String responseString = null;
        try {
            dao = new DratetoDao();
            // The id must be set before getSmsParam, which puts it in the clientid parameter.
            smsBean.setClientId(SMS_ID_PREFIX + new KeyECoswayDao().getKeyNoByTableName(conn, 1, TABLE_KEY_DRATETO, SMS_ID_ACTW));
            
            //Format sms param
            String content = getSmsParam(smsBean);
            // Masks the password in the log. getApiPassword throws on an empty value, so the
            // replace never targets an empty string.
            System.out.println("content[" + content.replace(PropBean.getApiPassword(), "****") + "]");

            //Insert data into DB
            dao.insertSms(conn, smsBean);

            //Access SMS URL
            responseString = new HttpManager().httpGet(PropBean.getSmsURL(), content);
            System.out.println("responseString[" + responseString + "]");
            // Only the first parsed record is stored.
            resultBean = getResponseBean(responseString).get(0);
            // A reply without a bracketed record is a status for the whole request.
            if (!responseString.startsWith("[")) {
                resultBean.setClientId(smsBean.getClientId());
            }

            //update response into DB
            dao.updateSms(conn, resultBean);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("sendSingleSms : Error :" + e);
        }
        return resultBean;
    }
    
    //Send Multiple SMS in batches
    public List<SmsResponseBean> sendBulkSms(Connection conn, List<SmsRequestBean> smsBeanList) throws Exception {
        List<SmsResponseBean> resultBeanList = new ArrayList<SmsResponseBean>();
        DratetoDao dao = null;
        String responseString = null;
        StringBuilder url = new StringBuilder();
        StringBuilder bulkContent = new StringBuilder();
        try {
            //Insert new SMS into DB
            dao = new DratetoDao();
            // the returned key is already the first id of the reserved block
            int key = new KeyECoswayDao()
                    .getKeyNoByTableName(conn, smsBeanList.size(), TABLE_KEY_DRATETO, SMS_ID_ACTW);
            // The inserts are committed as one unit before any request is sent, so every message
            // has a row even if sending fails later.
            conn.setAutoCommit(false);
            for (SmsRequestBean smsBean : smsBeanList) {
                // Ids run consecutively from key. Key 100 with three messages gives ACTW100,
                // ACTW101 and ACTW102.
                smsBean.setClientId(SMS_ID_PREFIX + (key++));
                dao.insertSms(conn, smsBean);
            }
            conn.commit();

            url.append(PropBean.getBulkSmsURL())
                .append("?").append("username=").append(PropBean.getApiUsername())
                .append("&password=").append(PropBean.getApiPassword())
                .append("&Encoding_PostIn=").append(PropBean.getApiCharset());

            int maxCount = PropBean.getMaxBulkSmsCount();
            int totalIndex = smsBeanList.size();
            int fromIndex = 0;
            // Each batch holds at most maxCount messages. For example, 600 messages with maxCount
            // 250 go out as [0,250), [250,500) and [500,600). An empty list sends nothing.
            int toIndex = maxCount > totalIndex ? totalIndex : maxCount;
            while (fromIndex < totalIndex) {
                List<SmsRequestBean> currentList = smsBeanList.subList(fromIndex, toIndex);
                List<SmsResponseBean> currentResultBeanList = new ArrayList<SmsResponseBean>();
                System.out.println("fromIndex[" + fromIndex + "]. toIndex[" + toIndex + "]. currentList[" + currentList.size() + "].");

                //Format sms param for bulk sms
                bulkContent.setLength(0);
                for (SmsRequestBean smsBean : currentList) {
                    if (bulkContent.length() > 0) {
                        bulkContent.append(CommonConstant.SMS_CONTENT_NEW_LINE);
                    }
                    // Each record is clientid$$mobile$$$$$$name$$responseURL$$content. The two
                    // empty fields between mobile and name keep the later fields in their
                    // positions. Name and content are kept to one line and to single "$"s.
                    bulkContent.append(smsBean.getClientId()).append(CommonConstant.SMS_CONTENT_SEPERATOR_BULK);
                    bulkContent.append(smsBean.getMobileNo()).append(CommonConstant.SMS_CONTENT_SEPERATOR_BULK);
                    bulkContent.append(CommonConstant.SMS_CONTENT_SEPERATOR_BULK);
                    bulkContent.append(CommonConstant.SMS_CONTENT_SEPERATOR_BULK);
                    bulkContent.append(getBulkField(getString(smsBean.getMemberName()))).append(CommonConstant.SMS_CONTENT_SEPERATOR_BULK);
                    bulkContent.append(PropBean.getResponseURL(smsBean.getProjectName())).append(CommonConstant.SMS_CONTENT_SEPERATOR_BULK);
                    bulkContent.append(getBulkField(smsBean.getContent()));
                }
                System.out.println("After bulkContent[" + bulkContent.toString() + "]");

                //Access SMS URL for bulk sms
                responseString = new HttpManager().httpPost(url.toString(), bulkContent.toString());
                System.out.println("responseString[" + responseString + "]");

                //get response from SMSGateway in list of SmsResponseBean
                currentResultBeanList.addAll(getResponseBean(responseString));

                //if all fail in Bulk sms
                if (!responseString.startsWith("[")) {
                    SmsResponseBean statusBean = currentResultBeanList.get(0);
                    currentResultBeanList = new ArrayList<SmsResponseBean>();
                    for (SmsRequestBean oriBean : currentList) {
                        SmsResponseBean responseBean = new SmsResponseBean();
                        responseBean.setClientId(oriBean.getClientId());
                        responseBean.setStatusCode(statusBean.getStatusCode());
                        responseBean.setStatusDescription(statusBean.getStatusDescription());
                        currentResultBeanList.add(responseBean);
                    }
                }
                resultBeanList.addAll(currentResultBeanList);
                fromIndex = toIndex;
                toIndex = ((fromIndex + maxCount) > totalIndex ? totalIndex : (fromIndex + maxCount));
            }

            //Update list of result into DB
            conn.setAutoCommit(false);
            for (SmsResponseBean resultBean : resultBeanList) {
                dao.updateSms(conn, resultBean);
            }
            conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Rolls back whatever is uncommitted: the inserts if the failure comes before the
            // first commit, otherwise the pending updates. Messages already sent are not undone.
            conn.rollback();
            throw new Exception("sendSms : Error :" + e);
        } finally {
            // Always leaves the connection in auto-commit mode, whatever the caller had set.
            conn.setAutoCommit(true);
        }
        return resultBeanList;
    }
    
    private String getSmsParam(SmsRequestBean smsBean) throws Exception {
        StringBuilder sb = new StringBuilder();
        try {
            //Sets the Drateto username
            sb.append("username=").append(PropBean.getApiUsername());

            //Sets the Drateto password
            sb.append("&password=").append(PropBean.getApiPassword());

            //Sets the mobile number of the destination
            sb.append("&dstaddr=").append(URLEncoder.encode(smsBean.getMobileNo(), PropBean.getApiCharset()));

            //Sets the name of the destination
            sb.append("&destname=").append(URLEncoder.encode(getString(smsBean.getMemberName()), PropBean.getApiCharset()));

            //Sets the content of the message
            System.out.println("content[" + smsBean.getContent() + "]");
            // The mobile number, the name and the message body are URL-encoded, in the configured
            // charset. Other values are appended as they are.
            sb.append("&smbody=").append(URLEncoder.encode(smsBean.getContent(), PropBean.getApiCharset()));
            System.out.println("CONTENT[" + URLEncoder.encode(smsBean.getContent(), PropBean.getApiCharset()) + "]");

            //Sets the parameter character encoding type
            sb.append("&CharsetURL=").append(PropBean.getApiCharset());

            //Sets the url for response from Drateto side
            sb.append("&response=").append(PropBean.getResponseURL(smsBean.getProjectName()));

            //Sets the unique id for the message
            sb.append("&clientid=").append(smsBean.getClientId());
        } catch (Exception e) {
            throw e;
        }
        return sb.toString();
    }
    
    private List<SmsResponseBean> getResponseBean(String responseString) {
        List<SmsResponseBean> resultBeanList = new ArrayList<SmsResponseBean>();
        SmsResponseBean resultBean = null;
        // Splits on the JVM's line separator. A line with "[" opens a new record named by the text
        // inside the brackets. A statuscode line with no open record starts one, which is how a
        // single-status reply is read.
        String[] lines = responseString.split(System.getProperty("line.separator"));
        for (String line : lines) {
            //If there is more than 1 record, add to resultBeanList
            if (line.contains("[")) {
                if (resultBean != null) {
                    resultBeanList.add(resultBean);
                }
                resultBean = new SmsResponseBean();
                resultBean.setClientId(line.replace("[", "").replace("]", ""));
            } else if (line.contains("msgid")) {
                // Takes the text between the first and second "=", so a value containing "=" is
                // cut short.
                resultBean.setMessageId(line.split("=")[1]);
            } else if (line.contains("statuscode")) {
                if (resultBean == null) {
                    resultBean = new SmsResponseBean();
                }
                resultBean.setStatusCode(line.split("=")[1]);
            } else if (line.contains("Error") || line.contains("statusstr")) {
                resultBean.setStatusDescription(line.split("=")[1]);
            } else if (line.contains("Duplicate")) {
                resultBean.setDuplicate(line.split("=")[1]);
            }
        }
        // The last open record is added here. A reply with none of the expected keys yields a list
        // holding one null.
        resultBeanList.add(resultBean);
        return resultBeanList;
    }
    
    /**
     * Turns line breaks into spaces and each run of "$" into one, so the value stays inside its
     * bulk record and field.
     */
    private static String getBulkField(String str) {
        return str.replaceAll("[\r\n]+", " ").replaceAll("\\$+", "\\$");
    }

    /**
     * Returns the trimmed value, or "" for null or whitespace-only input.
     */
    public static String getString(String str) throws Exception {
        try {
            str = (str != null && str.trim().length() > 0) ? str.trim() : "";
        } catch (Exception e) {
            throw e;
        }
        return str;
    }
}
