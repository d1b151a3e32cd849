// Stand-in for the bank's back end (MobileBankService), which can't be had: the HTTPS server of the replacement.
package com.valdelix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the bank's back end (MobileBankService), which can't be had: an HTTPS server with a self-signed
 * certificate that answers the 29 operations of ServiceHelper from bankserver/data.json (loaded afresh on each start,
 * state kept in memory). See BankData for the operations.
 */
public class BankServer {
    private static final String PATH = "/MobileBankService/";
    private static final char[] KEY_PASSWORD = "bankserver".toCharArray();

    private final HttpsServer server;
    private final BankData data;
    private volatile String failing;

    private BankServer(HttpsServer server, BankData data) {
        this.server = server;
        this.data = data;
    }

    public static BankServer start(int port) {
        try (InputStream json = BankServer.class.getResourceAsStream("/bankserver/data.json");
             InputStream keys = BankServer.class.getResourceAsStream("/bankserver/keystore.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(keys, KEY_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            BankServer bankServer = new BankServer(server, new BankData(json));
            server.createContext(PATH, bankServer::handle);
            server.start();
            return bankServer;
        } catch (IOException | GeneralSecurityException | org.json.JSONException e) {
            throw new IllegalStateException("bank server could not start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseAddress() {
        return "https://localhost:" + getPort() + PATH;
    }

    public String getLastOtp() {
        return data.getLastOtp();
    }

    /** From now on the operation is answered as unknown (404), as by a server that lost it. */
    public void fail(String operation) {
        failing = operation;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BankServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Bank server replacement at " + server.getBaseAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        try {
            answer = op.equals(failing) ? null : data.call(op, arguments(exchange.getRequestURI().getRawQuery(), body));
            if (answer == null) {
                status = 404;
                answer = "unknown operation " + op;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query parameters and the JSON body's keys, in lower case (the app's model dumps use PascalCase). */
    private static JSONObject arguments(String query, String body) throws Exception {
        JSONObject args = new JSONObject();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    args.put(pair.substring(0, eq).toLowerCase(Locale.ROOT),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        if (!body.trim().isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!json.isNull(key))
                    args.put(key.toLowerCase(Locale.ROOT), json.get(key));
            }
        }
        return args;
    }
}
