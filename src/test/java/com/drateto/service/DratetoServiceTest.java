/*
 * Runs DratetoService end to end against an H2 database in DB2 mode, seeded by drateto.sql. Where
 * a reply is needed, the gateway from stubs/SmsGateway.java runs as a child JVM. Each test notes
 * the KEYS counter, sends, then checks the returned beans against the DRATETO_INTERFACE rows. The
 * gateway must be started before any send that expects a reply, and the After method stops it.
 */
package com.drateto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drateto.bean.PropBean;
import com.drateto.bean.SmsRequestBean;
import com.drateto.bean.SmsResponseBean;
import com.drateto.constant.CommonConstant;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DratetoServiceTest {
    private Connection conn;
    private Process gateway;

    @Before
    public void openDatabase() throws Exception {
        // The in-memory database is dropped when its only connection closes after each test, so
        // every test reruns drateto.sql and starts from the same seed.
        conn = DriverManager.getConnection("jdbc:h2:mem:drateto;MODE=DB2;INIT=RUNSCRIPT FROM 'classpath:drateto.sql'");
    }

    @After
    public void closeDatabaseAndGateway() throws Exception {
        conn.close();
        if (gateway != null) {
            gateway.destroy();
            // Waiting for the process to exit frees the port before the next test starts another
            // gateway on it.
            gateway.waitFor();
        }
    }

    @Test
    public void sendSingleSmsStoresGatewayReply() throws Exception {
        startGateway(PropBean.getApiPassword());
        // Client ids must be ACTW plus the counter read before sending, rising by one per message:
        // a counter of 7 gives ACTW7 and leaves 8.
        int firstKey = keyMaxId();
        SmsResponseBean result = new DratetoService().sendSingleSms(conn,
                request("0912345678", "Mary Lin", "您好，您的訂單已出貨"));

        assertEquals("ACTW" + firstKey, result.getClientId());
        assertEquals(CommonConstant.ERROR_CODE_DELIVERED_OWNER_, result.getStatusCode());
        String[] row = row(result.getClientId());
        assertNotNull(result.getMessageId());
        assertEquals(result.getMessageId(), row[0]);
        assertEquals(result.getStatusCode(), row[1]);
        assertNotNull(row[3]);
        assertEquals(firstKey + 1, keyMaxId());

        // The spaces fail the gateway's digits-only check, so this message gets the mobile error
        // code, yet it still takes the next key and gets a row.
        SmsResponseBean spacedMobile = new DratetoService().sendSingleSms(conn,
                request("0912 345 678", "Mary Lin", "Hello"));
        assertEquals("ACTW" + (firstKey + 1), spacedMobile.getClientId());
        assertEquals(CommonConstant.ERROR_CODE_MOBILE_ERROR, row(spacedMobile.getClientId())[1]);
    }

    @Test
    public void sendBulkSmsSendsBatchesAndStoresEveryResult() throws Exception {
        startGateway(PropBean.getApiPassword());
        int firstKey = keyMaxId();
        // One over the bulk limit forces two batches, and the ids must still run on without a gap
        // across them.
        int total = PropBean.getMaxBulkSmsCount() + 1;
        List<SmsRequestBean> requests = new ArrayList<SmsRequestBean>();
        for (int i = 0; i < total; i++) {
            // Only the last message, with an empty mobile number, expects the mobile error. Each
            // text holds \r\n, the line break the gateway splits bulk bodies on.
            requests.add(request(i == total - 1 ? "" : "0912" + (100000 + i), "Member " + i, "Message " + i + "\r\nThank you"));
        }
        List<SmsResponseBean> results = new DratetoService().sendBulkSms(conn, requests);

        assertEquals(total, results.size());
        for (int i = 0; i < total; i++) {
            assertEquals("ACTW" + (firstKey + i), results.get(i).getClientId());
            String[] row = row(results.get(i).getClientId());
            assertNotNull(row[0]);
            assertEquals(results.get(i).getMessageId(), row[0]);
            assertEquals(i == total - 1 ? CommonConstant.ERROR_CODE_MOBILE_ERROR
                    : CommonConstant.ERROR_CODE_DELIVERED_OWNER_, row[1]);
            assertNotNull(row[3]);
        }
    }

    @Test
    public void wholeRequestFailureIsStoredForEveryMessage() throws Exception {
        // A wrong password makes the gateway refuse the whole request with one status. Any code
        // other than delivered passes, but that code and its description must reach every result
        // and every row.
        startGateway("not-" + PropBean.getApiPassword());
        List<SmsRequestBean> requests = Arrays.asList(request("0912345678", "Mary Lin", "First"),
                request("0922333444", "John Wu", "Second"));
        List<SmsResponseBean> results = new DratetoService().sendBulkSms(conn, requests);

        assertEquals(requests.size(), results.size());
        String statusCode = results.get(0).getStatusCode();
        String statusDescription = results.get(0).getStatusDescription();
        assertNotNull(statusCode);
        assertNotEquals(CommonConstant.ERROR_CODE_DELIVERED_OWNER_, statusCode);
        assertNotNull(statusDescription);
        for (int i = 0; i < requests.size(); i++) {
            // The ids are read from the request beans, so the send must set them there too.
            assertEquals(requests.get(i).getClientId(), results.get(i).getClientId());
            assertEquals(statusCode, results.get(i).getStatusCode());
            assertEquals(statusDescription, results.get(i).getStatusDescription());
            String[] row = row(requests.get(i).getClientId());
            assertEquals(statusCode, row[1]);
            assertEquals(statusDescription, row[2]);
        }

        SmsResponseBean single = new DratetoService().sendSingleSms(conn, request("0912345678", "Mary Lin", "Third"));
        assertEquals(statusCode, row(single.getClientId())[1]);
    }

    @Test
    public void failedSendsInsertNoRows() throws Exception {
        DratetoService service = new DratetoService();
        SmsRequestBean unknownProject = request("0912345678", "Mary Lin", "Hello");
        // No gateway runs in this test, and the send must reject this project with the
        // response-URL message.
        unknownProject.setProjectName(".unknown");
        try {
            service.sendSingleSms(conn, unknownProject);
            fail("sendSingleSms took a project without a response URL");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("SMS Response URL cannot be empty!"));
        }

        // Takes the id the bulk's second message will get: with a counter of 4, ACTW5 is inserted
        // here and the bulk would use ACTW4 to ACTW6. A count of 1 afterwards means the first
        // message's row was not kept either.
        PreparedStatement insert = conn.prepareStatement("INSERT INTO DRATETO_INTERFACE (SMS_ID) VALUES (?)");
        insert.setString(1, "ACTW" + (keyMaxId() + 1));
        insert.executeUpdate();
        try {
            service.sendBulkSms(conn, Arrays.asList(request("0912345678", "A", "1"), request("0912345679", "B", "2"),
                    request("0912345670", "C", "3")));
            fail("sendBulkSms inserted an SMS_ID that was already taken");
        } catch (Exception e) {
            assertEquals(1, interfaceRows());
        }

        // Without the KEYS row no id can be drawn, so the send must fail and add no row.
        conn.prepareStatement("DELETE FROM KEYS").executeUpdate();
        try {
            service.sendSingleSms(conn, request("0912345678", "Mary Lin", "Hello"));
            fail("sendSingleSms sent without a KEYS row");
        } catch (Exception e) {
            assertEquals(1, interfaceRows());
        }
    }

    private SmsRequestBean request(String mobileNo, String memberName, String content) {
        SmsRequestBean smsBean = new SmsRequestBean();
        smsBean.setMobileNo(mobileNo);
        smsBean.setMemberName(memberName);
        smsBean.setContent(content);
        smsBean.setProjectName(CommonConstant.PROJECT_NAME_ACES_TAIWAN);
        return smsBean;
    }

    private void startGateway(String password) throws Exception {
        int port = new URL(PropBean.getSmsURL()).getPort();
        // Launches the source file with the current JVM's java. The relative path needs the
        // project root as the working directory, and inheritIO puts the gateway's log into the
        // test output.
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmsGateway.java",
                String.valueOf(port), PropBean.getApiUsername(), password).inheritIO().start();
        // Polls every 100 ms, up to 300 times (about 30 seconds), until the port accepts a
        // connection.
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("localhost", port).close();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        fail("SmsGateway stand-in did not start on port " + port);
    }

    private int keyMaxId() throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("SELECT KEYMAXID FROM KEYS");
        rs.next();
        return rs.getInt(1);
    }

    private int interfaceRows() throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM DRATETO_INTERFACE");
        rs.next();
        return rs.getInt(1);
    }

    /**
     * MESSAGE_ID, STATUS_CODE, STATUS_DESC and MODIFY_DATETIME of one message.
     */
    private String[] row(String smsId) throws Exception {
        PreparedStatement select = conn.prepareStatement(
                "SELECT MESSAGE_ID, STATUS_CODE, STATUS_DESC, MODIFY_DATETIME FROM DRATETO_INTERFACE WHERE SMS_ID = ?");
        select.setString(1, smsId);
        ResultSet rs = select.executeQuery();
        // A missing row fails the test with the id named, rather than throwing on getString.
        assertTrue("no row " + smsId, rs.next());
        return new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)};
    }
}
