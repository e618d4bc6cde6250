/*
 * Drives SendJavaObjectRequest over loopback against a CavMonServer that runs on its own thread
 * for the whole class. Each test builds a request object whose server name is "localhost:<port>"
 * and checks the object that comes back. send points CAV_MON_HOME at the per-test temporary folder
 * and makes its logs directory before each request. The last test swaps the server for a one-shot
 * socket that answers with an object of a class the client must refuse.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorrerio.cavmon.client.SendJavaObjectRequest;
import com.dorrerio.cavmon.dto.DirectoryListingDTO;
import com.dorrerio.cavmon.dto.NDBootStrapConfigDTO;

// SendJavaObjectRequest against the CavMon server's stand-in (stubs/CavMonServer.java)
public class SendJavaObjectRequestTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();
  private static CavMonServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 picks a free port, and getPort reports the real one.
    server = new CavMonServer(0);
    new Thread(server).start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // Closing the server socket makes the accept loop in run end.
    server.close();
  }

  private Object send(Object dto) {
    System.setProperty("CAV_MON_HOME", home.getRoot().getPath());
    new File(home.getRoot(), "logs").mkdir();
    return new SendJavaObjectRequest(dto, "on").sendJavaObjectRequest();
  }

  @Test
  public void directoryListingComesBackWithTheEntries() throws Exception {
    File dir = home.newFolder("listed");
    // "abc" is 3 bytes, which is the length 3L checked below.
    Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes());
    new File(dir, "b.txt").createNewFile();
    new File(dir, "sub").mkdir();
    DirectoryListingDTO request = new DirectoryListingDTO();
    request.setServerName("localhost:" + server.getPort());
    request.setFilePath(dir.getPath());

    DirectoryListingDTO answer = (DirectoryListingDTO) send(request);
    assertTrue(answer.isStatus());
    // Rows come back sorted by name as name, isDirectory, length and lastModified; only the first
    // columns are compared because the time varies.
    Object[][] rows = answer.getDirListing();
    assertEquals(3, rows.length);
    assertEquals(Arrays.asList("a.txt", false, 3L), Arrays.asList(rows[0]).subList(0, 3));
    assertEquals("b.txt", rows[1][0]);
    assertEquals(Arrays.asList("sub", true), Arrays.asList(rows[2]).subList(0, 2));
  }

  @Test
  public void bootStrapConfigFailsOnlyTheMissingFile() throws Exception {
    File present = home.newFile("app.xml");
    Files.write(present.toPath(), "<app/>".getBytes());
    NDBootStrapConfigDTO request = new NDBootStrapConfigDTO();
    request.setServerName("localhost:" + server.getPort());
    // The second path does not exist, so the server reads the first file and fails only the second
    // entry.
    request.setArrAppFilePaths(new ArrayList(Arrays.asList(present.getPath(), present.getPath() + ".missing")));

    NDBootStrapConfigDTO answer = (NDBootStrapConfigDTO) send(request);
    assertEquals("<app/>", answer.getArrBootStrapConfig().get(0).toString());
    // 0 marks a file that was read and -1 one that could not be; a single failure makes the
    // overall status -1.
    assertArrayEquals(new int[] {0, -1}, answer.getStatusOfEachXML());
    assertEquals("", answer.getErrMsgOfEachXML()[0].toString());
    assertTrue(answer.getErrMsgOfEachXML()[1].toString().contains("app.xml.missing"));
    assertEquals(-1, answer.getOverallStatus());
  }

  @Test
  public void mainWithoutServerNameGivesNullAndSaysSo() throws Exception {
    assertNull(send(new DirectoryListingDTO()));
    File debugLog = new File(home.getRoot(), "logs/CavMonAgentDebug.log");
    // Deleting the log leaves only main's output for the check below.
    debugLog.delete();
    SendJavaObjectRequest.main(new String[0]);
    String debug = new String(Files.readAllBytes(debugLog.toPath()), "UTF-8");
    assertTrue(debug.contains("Not able to get server name so cannot make connection."));
  }

  @Test
  public void answerOfAClassOutsideTheAllowedPackagesIsRefused() throws Exception {
    try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Thread answerer = new Thread(() -> {
        try (Socket socket = fake.accept()) {
          // Skips the request's first text line, as the server does, before any object stream
          // starts.
          for (int c = 0; c != '\n' && c != -1; c = socket.getInputStream().read()) ;
          ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
          // The header is flushed before reading because the client opens its object input stream
          // first and waits for this header.
          oos.flush();
          new ObjectInputStream(socket.getInputStream()).readObject();
          // java.io.File is serializable but lies outside the DTO packages, so the client is
          // expected to reject it and return null.
          oos.writeObject(new File("not-allowed"));
          oos.flush();
        } catch (Exception e) {
          // the client hangs up on the refused answer
        }
      });
      answerer.start();
      DirectoryListingDTO request = new DirectoryListingDTO();
      request.setServerName("localhost:" + fake.getLocalPort());
      assertNull(send(request));
      // The join is bounded so that the test cannot hang if the answering thread blocks.
      answerer.join(5000);
    }
  }
}
