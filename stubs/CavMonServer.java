/*
 * Stand-in for the CavMon server, which is the maker's product and is not to be had here.
 * It serves the protocol of com.dorrerio.cavmon.client.SendJavaObjectRequest on loopback, one
 * request per connection: the text line "<reqType>:MON_TEST_RUN=<testRun>", then one request
 * object in and one answer object out. It does the work for real: a DirectoryListingDTO gets the
 * listing of its filePath, an NDBootStrapConfigDTO or NDBootStrapConfigExDTO the content of each
 * file in arrAppFilePaths (status 0 for a file read, -1 for one that could not be).
 *
 * Start: java -cp target/classes:target/test-classes CavMonServer [port, 7891 by default]
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import com.dorrerio.cavmon.dto.DirectoryListingDTO;
import com.dorrerio.cavmon.dto.NDBootStrapConfigDTO;
import com.dorrerio.cavmon.dto.NDBootStrapConfigExDTO;

import monitor.common.CmonUtils;

public class CavMonServer implements Runnable {
  private final ServerSocket serverSocket;

  public CavMonServer(int port) throws IOException {
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return serverSocket.getLocalPort();
  }

  public void close() throws IOException {
    serverSocket.close();
  }

  public void run() {
    while (!serverSocket.isClosed()) {
      try (Socket socket = serverSocket.accept()) {
        serve(socket);
      } catch (Exception e) {
        if (!serverSocket.isClosed())
          System.err.println("CavMonServer: request failed: " + e);
      }
    }
  }

  private void serve(Socket socket) throws Exception {
    InputStream in = socket.getInputStream();
    StringBuilder line = new StringBuilder();
    for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
      line.append((char) c);
    System.out.println("CavMonServer: request " + line);

    // The client opens its object input stream first: our header must go out before we read
    ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
    oos.flush();
    ObjectInputStream ois = new ObjectInputStream(in);
    oos.writeObject(answer(ois.readObject()));
    oos.flush();
  }

  private Object answer(Object request) throws Exception {
    if (request instanceof DirectoryListingDTO)
      return listDirectory((DirectoryListingDTO) request);
    if (!(request instanceof NDBootStrapConfigDTO || request instanceof NDBootStrapConfigExDTO))
      throw new IOException("unknown request " + request);

    readConfigFiles(request);
    if (request instanceof NDBootStrapConfigExDTO) {
      // All of the answer fits in one packet
      ((NDBootStrapConfigExDTO) request).setPacketNum(1);
      ((NDBootStrapConfigExDTO) request).setLastPacket(true);
    }
    return request;
  }

  private DirectoryListingDTO listDirectory(DirectoryListingDTO dto) {
    File dir = new File(dto.getFilePath());
    File[] files = dir.canRead() ? dir.listFiles() : null;
    if (files == null) {
      dto.setStatus(false);
      dto.setErrorMsg("Cannot list " + dto.getFilePath());
      dto.setDetailErrorMsg(dir.exists() ? "Not a readable directory: " + dir.getAbsolutePath()
                                         : "No such file or directory: " + dir.getAbsolutePath());
      return dto;
    }
    Arrays.sort(files);
    Object[][] rows = new Object[files.length][];
    for (int i = 0; i < files.length; i++)
      rows[i] = new Object[] {files[i].getName(), files[i].isDirectory(), files[i].length(), files[i].lastModified()};
    dto.setDirListing(rows);
    dto.setStatus(true);
    return dto;
  }

  // Reads the files of a bootstrap config request, plain or Ex (the two have the same members);
  // a file that fails fails its own entry only
  private void readConfigFiles(Object dto) throws Exception {
    Class<?> c = dto.getClass();
    ArrayList paths = (ArrayList) c.getMethod("getArrAppFilePaths").invoke(dto);
    int count = paths == null ? 0 : paths.size();
    ArrayList contents = new ArrayList();
    int[] status = new int[count];
    StringBuffer[] errMsgs = new StringBuffer[count];
    int overallStatus = 0;
    StringBuffer overallErrMsg = new StringBuffer();
    for (int i = 0; i < count; i++) {
      errMsgs[i] = new StringBuffer();
      try {
        contents.add(new StringBuffer(new String(Files.readAllBytes(new File(paths.get(i).toString()).toPath()), "UTF-8")));
      } catch (IOException e) {
        contents.add(new StringBuffer());
        status[i] = -1;
        errMsgs[i].append("Cannot read ").append(paths.get(i)).append(": ").append(e);
        overallStatus = -1;
        overallErrMsg.append(errMsgs[i]).append('\n');
      }
    }
    c.getMethod("setArrBootStrapConfig", ArrayList.class).invoke(dto, contents);
    c.getMethod("setStatusOfEachXML", int[].class).invoke(dto, status);
    c.getMethod("setErrMsgOfEachXML", StringBuffer[].class).invoke(dto, (Object) errMsgs);
    c.getMethod("setOverallStatus", int.class).invoke(dto, overallStatus);
    c.getMethod("setOverallErrMsg", StringBuffer.class).invoke(dto, overallErrMsg);
  }

  public static void main(String[] args) throws IOException {
    CavMonServer server = new CavMonServer(args.length > 0 ? Integer.parseInt(args[0]) : CmonUtils.CAV_MON_DEFAULT_PORT);
    System.out.println("CavMonServer listening on localhost:" + server.getPort());
    server.run();
  }
}
