/*
 * Sends one request object to a monitoring server over TCP and returns the single object the
 * server answers with. The constructor sets up logging. sendJavaObjectRequest picks host and port
 * from the DTO and opens the socket, sendJavaObjReqMsg writes a one-line text header, sendObject
 * opens the object streams and writes the request, and tcpRecvObject reads the reply. The socket
 * and streams are static, so all instances share one connection; closeSocket, reached through
 * showErrorAndExit on any failure, nulls them. Errors are logged and turned into a null result
 * instead of being thrown.
 */
package com.dorrerio.cavmon.client;

import com.dorrerio.cavmon.dto.DirectoryListingDTO;
import com.dorrerio.cavmon.dto.NDBootStrapConfigDTO;
import com.dorrerio.cavmon.dto.NDBootStrapConfigExDTO;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class SendJavaObjectRequest {

  private static final String className= "SendJavaObjectRequest";
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  
  private final String DEBUG_LOG_FILE_NAME = "CavMonAgentDebug";
  private final String ERROR_LOG_FILE_NAME = "CavMonAgentError";
  private final String LOG_FILE_EXTN = ".log";
  
  private Object responseObj = null;
  /**
   * These are static, so a second instance that opens a connection replaces them for every
   * instance; requests must not overlap.
   */
  static Socket clientSocket = null;
  static DataOutputStream os = null;
  static ObjectOutputStream oos= null;
  static ObjectInputStream ois= null;
  String server = "";
  static String serverName = "";
  static int port = 0;
  static String reqType;
  /**
   * Sent as the MON_TEST_RUN value in the header line; no shown code changes it from NA.
   */
  static String strTestRun ="NA";

  static int TIME_OUT = 100000;
  
  Object reqObj = null;
  
  /**
   * debugFlag must be non-null, and only the exact string "on" turns debug logging on.
   */
  public SendJavaObjectRequest(Object reqObj, String debugFlag){
    this.reqObj = reqObj;
    
    cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");
    
    if(debugFlag.equals("on"))
      cmonConfig.addConfigParam("debugFlag", "on");
    
    cmonLog = new CmonLog(DEBUG_LOG_FILE_NAME + LOG_FILE_EXTN, ERROR_LOG_FILE_NAME + LOG_FILE_EXTN, cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
  }
  
  /**
   * Returns the server's reply, or null when the request type is unknown, the server name is empty
   * or any step fails.
   */
  public Object sendJavaObjectRequest()
  {
    cmonLog.debugLog(className, "sendJavaObjectRequest", "", "", "Method Starts.");

    try {
      // The three branches differ only in the cast: the server name, port and resolved host all
      // come from the DTO's server name through CmonUtils.
      if(reqObj instanceof DirectoryListingDTO){
        cmonLog.debugLog(className, "SendJavaObjectRequesta", "", "", "Setting server for DirectoryListingDTO request.");
        DirectoryListingDTO dto = (DirectoryListingDTO) reqObj;
        server = dto.getServerName();
        port = cmonUtils.getCavMonPort(server);
        serverName = cmonUtils.getCavMonServerName(server);
        reqType = dto.getReqType();
      }
      else if(reqObj instanceof NDBootStrapConfigDTO ){
        cmonLog.debugLog(className, "SendJavaObjectRequesta", "", "", "Setting server for NDBootStrapConfigDTO request.");
        NDBootStrapConfigDTO dto = (NDBootStrapConfigDTO) reqObj;
        server = dto.getServerName();
        port = cmonUtils.getCavMonPort(server);
        serverName = cmonUtils.getCavMonServerName(server);
        reqType = dto.getReqType();
      }else if(reqObj instanceof NDBootStrapConfigExDTO ){
        cmonLog.debugLog(className, "SendJavaObjectRequesta", "", "", "Setting server for NDBootStrapConfigDTO request.");
        NDBootStrapConfigExDTO dto = (NDBootStrapConfigExDTO) reqObj;
        server = dto.getServerName();
        port = cmonUtils.getCavMonPort(server);
        serverName = cmonUtils.getCavMonServerName(server);
        reqType = dto.getReqType();
      }
      cmonLog.debugLog(className, "sendJavaObjectRequest", "", "", "Making connection at server " + serverName + ":" + port + "");

      // A reqObj of any other type leaves server at "", so the method returns null here without
      // connecting.
      if (server.equals("")){
        cmonLog.debugLog(className, "SendJavaObjectRequesta", "", "", "Not able to get server name so cannot make connection.");
        return null;
      }

      //Make the connection to the server
      clientSocket = new Socket(serverName, port);
      os = new DataOutputStream(clientSocket.getOutputStream());
      cmonLog.debugLog(className, "sendJavaObjectRequest", "", "", "Output Stream created successfully");

      
      // The text header goes out on the raw stream before any object stream header is written, so
      // it reaches the server ahead of the serialized data.
      sendJavaObjReqMsg();
      sendObject();
      
      // When reading fails, tcpRecvObject has already closed the socket and returns null, which
      // lands in the null branch below.
      responseObj = tcpRecvObject();

      if(responseObj != null) {
        cmonLog.debugLog(className, "sendJavaObjectRequest", "", "", "Method Ends. Returning response.");
        return responseObj;
      } else {
        cmonLog.debugLog(className, "sendJavaObjectRequest", "", "", "Response is null.");
        return null;
      }
      
    } catch (Exception e) {
      showErrorAndExit("Error:", e);
      return null;
    }
  }
  
 
  private void sendJavaObjReqMsg() {
    cmonLog.debugLog(className, "sendJavaObjReqMsg", "", "", "Method Starts.");
    //Sending MON_TEST_RUN in message
    String msg = reqType + ":MON_TEST_RUN="+strTestRun; 
    msg = msg + "\n";
    cmonLog.debugLog(className, "tcpSend", "", "", "Sending message - " + msg);
    byte bytFromString[] = msg.getBytes();  //converting String into byte array

    try {
      os.write(bytFromString, 0, bytFromString.length);
      cmonLog.debugLog(className, "sendJavaObjReqMsg", "", "", "Message write successfully in output stream.");
      os.flush();
    }
    catch(Exception e) {
      showErrorAndExit("Error in sending message.", e);
    }
    cmonLog.debugLog(className, "sendJavaObjReqMsg", "", "", "Method Ends.");
  }
  
  private void sendObject() {
    cmonLog.debugLog(className, "sendObject", "", "",  "Method Starts.");
    try {
      cmonLog.debugLog(className, "sendObject", "", "", "Creating input stream");
      // The ObjectInputStream constructor blocks until it reads the server's stream header, so the
      // server must write its header without waiting for ours.
      ois = createObjectInputStream(clientSocket.getInputStream());
      cmonLog.debugLog(className, "sendObject", "", "", "Output Input Stream created successfully");
      
      cmonLog.debugLog(className, "sendObject", "", "", "Creating output stream");
      oos = new ObjectOutputStream(clientSocket.getOutputStream());
      cmonLog.debugLog(className, "sendObject", "", "", "Object Output Stream created successfully");
      
      cmonLog.debugLog(className, "sendObject", "", "", "Sending object: " + reqObj);

      oos.writeObject(reqObj);
      cmonLog.debugLog(className, "sendObject", "", "", "Object write successfully at Object Output Stream.");
      oos.flush();
      // reset writes a reset marker and clears the stream's back-reference table, so a later write
      // would send objects in full again.
      oos.reset();
    }
    catch(Exception e) {
      showErrorAndExit("Error in sending Object message.", e);
    }
    cmonLog.debugLog(className, "sendObject", "", "", "Method Ends.");
  }

  /**
   * Checks each reply class by name before loading it. Array names are unwrapped first: "[I" has a
   * one-letter element and passes as a primitive array, while "[Ljava.lang.String;" is reduced to
   * java.lang.String. Only the java.lang., java.util. and com.dorrerio.cavmon.dto. prefixes pass;
   * any other class throws InvalidClassException, which readObject passes on as an error.
   */
  private ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
    return new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') dims++;
        String elem = name.substring(dims);
        if (dims > 0 && elem.length() == 1) return super.resolveClass(desc);
        if (dims > 0 && elem.startsWith("L") && elem.endsWith(";")) elem = elem.substring(1, elem.length() - 1);
        if (!(elem.startsWith("java.lang.") || elem.startsWith("java.util.") || elem.startsWith("com.dorrerio.cavmon.dto.")))
          throw new InvalidClassException(name, "Class not allowed in response");
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * If readObject throws, the socket is closed and obj stays null. The null check then calls
   * showErrorAndExit again, and that second close finds every field already null. null is
   * returned. A null object read from the stream takes the same path.
   */
  public Object tcpRecvObject() {
    cmonLog.debugLog(className, "tcpRecvObject", "", "", "Method called.");
    Object obj = null;
    try {
      try {
        cmonLog.debugLog(className, "tcpRecvObject", "", "", "Reading response object." );
        obj = ois.readObject();
      } catch (Exception e) {
    	showErrorAndExit("Error in receiving message.", e);
      }

      if (obj == null)
        showErrorAndExit("Object null. Connection may be closed by server. length = ", null);
      
      cmonLog.debugLog(className, "tcpRecvObject", "", "", "Method Ends.");
      return obj;
    }
    catch(Exception e) {
      showErrorAndExit("Error in receiving message.", e);
      return null;
    }
  }
  
  /**
   * Logs the error, prints the stack trace and closes the connection; each caller then returns on
   * its own.
   */
  private void showErrorAndExit(String error, Exception e) {
    cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. Error is : " + error);
    
    if (e != null) {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception is: ", e);
      e.printStackTrace();
    }
    closeSocket();

    cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method Ends.");
  }

  public void closeSocket() {
    cmonLog.debugLog(className, "closeSocket", "", "", "Method called.");
    try {
      // Each stream is nulled right after it is closed; an exception from one close skips the
      // later closes and nulls and is only logged.
      if (os != null) os.close();  os = null;
      if (oos != null) oos.close();  oos = null;
      if (ois != null) ois.close();  ois = null;
      if (clientSocket != null) clientSocket.close();  clientSocket = null;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeSocket", "", "", "Exception due to: ", e);
    }
    cmonLog.debugLog(className, "closeSocket", "", "", "Method Ends.");
  }

  /**
   * Sends a default-constructed DirectoryListingDTO with debug logging on and ignores the reply.
   */
  public static void main(String[] args) {
    
    DirectoryListingDTO dirReq = new DirectoryListingDTO();

    SendJavaObjectRequest objTest = new SendJavaObjectRequest(dirReq, "on");
    objTest.sendJavaObjectRequest();
  }
}
