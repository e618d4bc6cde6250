/*
 * Checks CFTokenGenerator.getToken against a local CloudFoundryLogin server. startLogin starts its
 * HTTP info port and HTTPS token port with fixed credentials and points the JVM trust store at the
 * server's key store, and stopLogin stops both. The tests run in name order, so the refusals run
 * before any token has been fetched and cached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import monitor.common.CFTokenGenerator;

// CFTokenGenerator against the Cloud Foundry sign-in stand-in (stubs/CloudFoundryLogin.java).
// The token cache is static: the refused cases run first, while nothing is cached.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CFTokenGeneratorTest {
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  private static CloudFoundryLogin login;
  private static String serverURL;

  @BeforeClass
  public static void startLogin() throws Exception {
    File keyStore = new File(folder.getRoot(), "cf-login.p12");
    // Ports 0 let the system pick free ports, and the key pair is generated into the temporary
    // folder because that file does not exist yet.
    login = new CloudFoundryLogin("cmonClient", "cmonSecret", "agent", "pass", 0, 0, keyStore);
    serverURL = "http://localhost:" + login.getInfoPort();
    // The token port serves TLS with a self-signed key, so the client's handshake only succeeds if
    // the JVM trusts this store.
    System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", CloudFoundryLogin.STORE_PASSWORD);
  }

  @AfterClass
  public static void stopLogin() {
    login.stop();
  }

  @Test
  public void refusedSignInOrMissingInfoGivesNull() throws Exception {
    // Each call breaks one condition: a wrong user password, a wrong client secret, and a base URL
    // under which no info endpoint answers.
    assertNull(CFTokenGenerator.getToken("agent", "wrong", "cmonClient", "cmonSecret", serverURL));
    assertNull(CFTokenGenerator.getToken("agent", "pass", "cmonClient", "otherSecret", serverURL));
    assertNull(CFTokenGenerator.getToken("agent", "pass", "cmonClient", "cmonSecret", serverURL + "/nowhere"));
  }

  @Test
  public void tokenIsIssuedAndKeptUntilItExpires() throws Exception {
    String token = CFTokenGenerator.getToken("agent", "pass", "cmonClient", "cmonSecret", serverURL);
    assertNotNull(token);
    // The login server issues a fresh random token on every accepted POST, so getting the same
    // string twice shows that the first token was reused within its 3600-second lifetime.
    assertEquals(token, CFTokenGenerator.getToken("agent", "pass", "cmonClient", "cmonSecret", serverURL));
  }
}
