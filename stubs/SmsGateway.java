// Stand-in for the Drateto SMS gateway, an outside server that can't be had here. It is not the
// real service: written from what DratetoService sends and reads back, for the tests and the
// example. JDK only, listens on localhost, sends no SMS and calls no response URL.
// Start: java stubs/SmsGateway.java [port] [username] [password]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SmsGateway {
    // The status codes and bulk separators of com.drateto.constant.CommonConstant.
    private static final String DELIVERED = "1";
    private static final String CONTENT_ERROR = "5";
    private static final String MOBILE_ERROR = "6";
    private static final String SEPARATOR_BULK = "$$";
    private static final String NEW_LINE = "\r\n";
    // The stand-in's own code for a wrong username or password, none of CommonConstant's.
    private static final String LOGIN_FAILED = "-1";

    private static final Set<String> takenClientIds = Collections.synchronizedSet(new HashSet<String>());
    private static long lastMessageId = 100000;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
        final String username = args.length > 1 ? args[1] : "drateto";
        final String password = args.length > 2 ? args[2] : "secret";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, username, password));
        server.start();
        System.out.println("SmsGateway stand-in listening on localhost:" + port);
    }

    private static void handle(HttpExchange exchange, String username, String password) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        boolean bulk = "POST".equals(exchange.getRequestMethod());
        String charset = bulk ? query.get("Encoding_PostIn") : query.get("CharsetURL");
        charset = charset == null ? "UTF-8" : charset;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            entry.setValue(URLDecoder.decode(entry.getValue(), charset));
        }

        // Each message as client id, mobile, name, text.
        List<String[]> messages = new ArrayList<String[]>();
        if (bulk) {
            String body = new String(exchange.getRequestBody().readAllBytes(), charset);
            for (String record : body.split(Pattern.quote(NEW_LINE))) {
                // client id, mobile, two empty fields, name, response URL, text
                String[] fields = record.split(Pattern.quote(SEPARATOR_BULK), 7);
                messages.add(new String[] {fields[0], fields[1], fields[4], fields[6]});
            }
        } else {
            messages.add(new String[] {value(query, "clientid"), value(query, "dstaddr"),
                    value(query, "destname"), value(query, "smbody")});
        }

        StringBuilder reply = new StringBuilder();
        if (!username.equals(query.get("username")) || !password.equals(query.get("password"))) {
            System.out.println("refused: wrong username or password");
            reply.append("statuscode=").append(LOGIN_FAILED).append(NEW_LINE);
            reply.append("Error=wrong username or password").append(NEW_LINE);
        } else {
            for (String[] message : messages) {
                System.out.println("clientid[" + message[0] + "] mobile[" + message[1] + "] name[" + message[2]
                        + "] text[" + message[3] + "]");
                reply.append("[").append(message[0]).append("]").append(NEW_LINE);
                reply.append("msgid=").append(nextMessageId()).append(NEW_LINE);
                if (!message[1].matches("[0-9]+")) {
                    reply.append("statuscode=").append(MOBILE_ERROR).append(NEW_LINE);
                    reply.append("statusstr=mobile number is empty or not digits").append(NEW_LINE);
                } else if (message[3].isEmpty()) {
                    reply.append("statuscode=").append(CONTENT_ERROR).append(NEW_LINE);
                    reply.append("statusstr=message text is empty").append(NEW_LINE);
                } else {
                    reply.append("statuscode=").append(DELIVERED).append(NEW_LINE);
                }
                if (!takenClientIds.add(message[0])) {
                    reply.append("Duplicate=Y").append(NEW_LINE);
                }
            }
        }
        byte[] bytes = reply.toString().getBytes(charset);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String value(Map<String, String> query, String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    private static synchronized long nextMessageId() {
        return ++lastMessageId;
    }
}
