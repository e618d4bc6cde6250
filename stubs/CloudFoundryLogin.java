/*
 * Stand-in for Cloud Foundry's info and token endpoints; the sign-in service itself is not rebuilt.
 * GET /info on its HTTP port answers {"authorization_endpoint":"https://localhost:<its HTTPS port>"};
 * POST /oauth/token on that HTTPS port answers a fresh random access_token with expires_in when the
 * Basic header (client id:secret) and the form's username and password are the ones it was started
 * with, else 401. Both listen on loopback only. Its TLS key pair, self-signed for localhost, is made
 * with the JDK's keytool at start in the PKCS12 file it is given (store password "changeit"), unless
 * that file is there already; clients trust it with -Djavax.net.ssl.trustStore=<that file>.
 *
 * Start: java -cp target/test-classes CloudFoundryLogin <clientId> <secret> <user> <password>
 *             [httpPort 8080] [httpsPort 8443] [keystore target/cf-login.p12]
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class CloudFoundryLogin {
  public static final String STORE_PASSWORD = "changeit";
  public static final int EXPIRES_IN_SECS = 3600;

  private final HttpServer infoServer;
  private final HttpsServer tokenServer;

  public CloudFoundryLogin(String clientId, String secret, String user, String password,
                           int httpPort, int httpsPort, File keyStore) throws Exception {
    if (!keyStore.exists())
      makeKeyStore(keyStore);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      ks.load(in, STORE_PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, STORE_PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    tokenServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
    tokenServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
    String basic = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + secret).getBytes("UTF-8"));
    tokenServer.createContext("/oauth/token", exchange -> {
      Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
      if ("POST".equals(exchange.getRequestMethod())
          && basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))
          && user.equals(form.get("username")) && password.equals(form.get("password"))
          && "password".equals(form.get("grant_type")))
        reply(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"bearer\",\"expires_in\":" + EXPIRES_IN_SECS + "}");
      else
        reply(exchange, 401, "{\"error\":\"unauthorized\"}");
    });

    infoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
    infoServer.createContext("/info", exchange ->
      reply(exchange, 200, "{\"authorization_endpoint\":\"https://localhost:" + tokenServer.getAddress().getPort() + "\"}"));

    tokenServer.start();
    infoServer.start();
  }

  public int getInfoPort() {
    return infoServer.getAddress().getPort();
  }

  public void stop() {
    infoServer.stop(0);
    tokenServer.stop(0);
  }

  private static void makeKeyStore(File keyStore) throws Exception {
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
        "-validity", "365", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
        "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
    if (p.waitFor() != 0)
      throw new IOException("keytool could not make " + keyStore);
  }

  private static Map<String, String> parseForm(String body) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return form;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n = in.read(buffer); n != -1; n = in.read(buffer))
      out.write(buffer, 0, n);
    return out.toByteArray();
  }

  private static void reply(HttpExchange exchange, int code, String json) throws IOException {
    byte[] body = json.getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 4) {
      System.err.println("usage: CloudFoundryLogin <clientId> <secret> <user> <password> [httpPort] [httpsPort] [keystore]");
      System.exit(1);
    }
    CloudFoundryLogin login = new CloudFoundryLogin(args[0], args[1], args[2], args[3],
        args.length > 4 ? Integer.parseInt(args[4]) : 8080, args.length > 5 ? Integer.parseInt(args[5]) : 8443,
        new File(args.length > 6 ? args[6] : "target/cf-login.p12"));
    System.out.println("CloudFoundryLogin: info at http://localhost:" + login.getInfoPort());
  }
}
