/*
 * Reads settings for sending SMS from one UTF-8 properties file at a fixed path and hands them out
 * through static getters. Every getter goes through getProp, which loads the file into the shared
 * Properties object when that object is empty. Each getter throws an Exception when its key is
 * missing, so a missing or unreadable file shows up as that exception rather than at load time.
 */
package com.drateto.bean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

public class PropBean {
    private static final String PROPERTIES_FILE = "/data/drateto/drateto.properties";
    private static final String FILE_PATH = "/data/drateto/";
    /**
     * Shared by all getters; an empty object means nothing has been loaded yet, so a failed or
     * empty load is tried again on the next call.
     */
    private static Properties prop = new Properties();
    private static Properties getProp() {
        if (prop.isEmpty()) {
            // Errors opening or reading the file are only printed; the Properties stay empty and
            // the calling getter then throws for its missing key.
            try (FileInputStream fis = new FileInputStream(PROPERTIES_FILE)) {
                prop.load(new InputStreamReader(fis,Charset.forName("UTF-8")));
            } catch (FileNotFoundException e) {
                System.err.println(e);
            } catch (IOException e) {
                System.err.println(e);
            }
        }
        return prop;
    }

    public static String getSmsURL() throws Exception {
        String smsUrl = getProp().getProperty("url.send.sms.single");
        // Only the exact empty string counts as empty here; a value of spaces passes.
        if (smsUrl == null || smsUrl.equalsIgnoreCase("")) {
            throw new Exception("SMS URL cannot be empty!");
        }
        return smsUrl;
    }

    public static String getBulkSmsURL() throws Exception {
        String bulkSmsUrl = getProp().getProperty("url.send.sms.bulk");
        if (bulkSmsUrl == null || bulkSmsUrl.equalsIgnoreCase("")) {
            throw new Exception("SMS URL BULK cannot be empty!");
        }
        return bulkSmsUrl;
    }

    public static String getApiUsername() throws Exception {
        String apiUsername = getProp().getProperty("drateto.api.username");
        if (apiUsername == null || apiUsername.equalsIgnoreCase("")) {
            throw new Exception("API Username cannot be empty!");
        }
        return apiUsername;
    }

    public static String getApiPassword() throws Exception {
        String apiPassword = getProp().getProperty("drateto.api.password");
        if (apiPassword == null || apiPassword.equalsIgnoreCase("")) {
            throw new Exception("API Password cannot be empty!");
        }
        return apiPassword;
    }

    public static String getApiCharset() throws Exception {
        String apiCharset = getProp().getProperty("drateto.api.charset");
        if (apiCharset == null || apiCharset.equalsIgnoreCase("")) {
            throw new Exception("API Charset cannot be empty!");
        }
        return apiCharset;
    }

    public static int getMaxBulkSmsCount() throws Exception {
        String count = getProp().getProperty("drateto.max.bulk.sms.count");
        if (count == null || count.equalsIgnoreCase("")) {
            throw new Exception("Max Bulk SMS Count cannot be empty!");
        }
        // A value that is not a whole number makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(count);
    }

    public static String getResponseURL(String project) throws Exception {
        // The project name is appended straight to the key with no separator, so ".ac.tw" looks up
        // "sms.response.url.ac.tw".
        String responseURL = getProp().getProperty("sms.response.url" + project);
        if (responseURL == null || responseURL.equalsIgnoreCase("")) {
            throw new Exception("SMS Response URL cannot be empty!");
        }
        return responseURL;
    }

    public static int getConnectionTimeout() throws Exception {
        String connectionTimeout = getProp().getProperty("connection.timeout");
        // Only a missing key is rejected here; an empty value reaches Integer.parseInt, which
        // throws NumberFormatException.
        if (connectionTimeout == null) {
            throw new Exception("connection timeout cannot be empty!");
        }
        return Integer.parseInt(connectionTimeout);
    }
    
    public static int getReadTimeout() throws Exception {
        String readTimeout = getProp().getProperty("connection.read.timeout");
        if (readTimeout == null) {
            throw new Exception("connection read timeout cannot be empty!");
        }
        return Integer.parseInt(readTimeout);
    }
}
