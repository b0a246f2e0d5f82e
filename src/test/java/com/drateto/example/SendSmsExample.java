/*
 * Turns the command-line triples into SmsRequestBeans and opens an in-memory H2 database in DB2
 * mode, seeded by drateto.sql. It hands both to DratetoService and prints each SmsResponseBean
 * that comes back. The first message is therefore sent twice: once by sendSingleSms and again
 * within the bulk.
 */
package com.drateto.example;

import com.drateto.bean.SmsRequestBean;
import com.drateto.bean.SmsResponseBean;
import com.drateto.constant.CommonConstant;
import com.drateto.service.DratetoService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the first message alone, then all of them in bulk. Arguments come in threes: mobile,
 * member name, text. Needs stubs/SmsGateway.java running and the settings installed.
 */
public class SendSmsExample {
    public static void main(String[] args) throws Exception {
        List<SmsRequestBean> smsBeanList = new ArrayList<SmsRequestBean>();
        // The test i + 2 < length keeps only whole triples: with 5 arguments one message is built
        // and the last two are ignored.
        for (int i = 0; i + 2 < args.length; i += 3) {
            SmsRequestBean smsBean = new SmsRequestBean();
            smsBean.setMobileNo(args[i]);
            smsBean.setMemberName(args[i + 1]);
            smsBean.setContent(args[i + 2]);
            // The tests show that a project name missing from the settings makes the send fail.
            smsBean.setProjectName(CommonConstant.PROJECT_NAME_ACES_TAIWAN);
            smsBeanList.add(smsBean);
        }
        if (smsBeanList.isEmpty()) {
            System.out.println("Usage: SendSmsExample MOBILE NAME TEXT [MOBILE NAME TEXT ...]");
            return;
        }
        // The database lives only while this connection is open, so each run starts from the seed
        // script.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:example;MODE=DB2;INIT=RUNSCRIPT FROM 'classpath:drateto.sql'");
        try {
            DratetoService service = new DratetoService();
            print(service.sendSingleSms(conn, smsBeanList.get(0)));
            for (SmsResponseBean resultBean : service.sendBulkSms(conn, smsBeanList)) {
                print(resultBean);
            }
        } finally {
            conn.close();
        }
    }

    private static void print(SmsResponseBean resultBean) {
        System.out.println("clientId[" + resultBean.getClientId() + "] messageId[" + resultBean.getMessageId()
                + "] statusCode[" + resultBean.getStatusCode() + "] description[" + resultBean.getStatusDescription()
                + "] duplicate[" + resultBean.getDuplicate() + "]");
    }
}
