/*
 * Obtains an OAuth access token from a server and caches it in static fields, so one token is
 * shared by every caller in the JVM. getToken checks whether the cached token has run out, and
 * generateToken reads access_token and expires_in from the JSON reply. sendRequestToServer first
 * GETs the server's /info document through getAuthEndPointUrl and takes authorization_endpoint
 * from it. It then POSTs a password grant to that endpoint's /oauth/token. A non-200 reply, a
 * missing key or an error_code in the reply all end in a null token rather than an exception.
 */
package monitor.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.iharder.Base64;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CFTokenGenerator {
    /**
     * Time the last token request started, in epoch milliseconds; added to tokenExpiryTime it
     * gives the moment the cached token is renewed.
     */
    private static long currTokenCmdTime = 0;
    /**
     * Token lifetime in milliseconds, taken from expires_in times 1000; zero before any successful
     * reply.
     */
    private static long tokenExpiryTime = 0;
    private static String CFToken= null;
    
    public static String getToken(String username, String password, String clientId, String clientSecret, String serverURL) throws Exception {
        // Renews when nothing is cached or the lifetime has passed: a request at 1,000,000 ms with
        // expires_in 3600 stays cached until 4,600,000 ms. A null result leaves CFToken null, so
        // the next call tries again.
        if(CFToken == null || System.currentTimeMillis() >= (currTokenCmdTime +tokenExpiryTime))
        {
            // Recorded before the request is sent, so the lifetime is measured from when the
            // request started, not from when the server answered.
            currTokenCmdTime = System.currentTimeMillis();
            CFToken = generateToken(username, password, clientId, clientSecret, serverURL);
        }
        
        return CFToken;
    }
    
    private static String generateToken(String username, String password, String clientId, String clientSecret, String serverURL) throws Exception {
        String token = sendRequestToServer(username, password, clientId,clientSecret, serverURL);
        Object jsonObj = null;
        
        // A null or empty reply skips parsing and returns null just below.
        if(token != null && !token.equals(""))
         jsonObj = strToJsonObj(token);
        
        if(jsonObj == null) {
            return null;
        }
        
        JSONObject jsonObject = (JSONObject) jsonObj;
        // A reply carrying error_code counts as failure even if it also holds a token.
        if(jsonObject.containsKey("error_code")) {
            return null;
        }
        
        String responseToken =  (String)jsonObject.get("access_token");
        // json-simple parses JSON integers as Long; the seconds value is turned into milliseconds
        // for the comparison in getToken.
        tokenExpiryTime = (Long) jsonObject.get("expires_in") * 1000;
        return responseToken;
    }
    
    private static Object strToJsonObj(String response) throws ParseException {
        Object jsonObj = null;
        JSONParser parser = new JSONParser();
        
        // null in gives null out; a string that is not JSON throws ParseException to the caller.
        if(response == null) {
            return null;
        }
        
        jsonObj = parser.parse(response);
        
        return jsonObj;
    }
    
    private static String sendRequestToServer(String username, String password, String clientId, String clientSecret, String serverURL) throws Exception
    {
          URL url = null;
          Object jsonObj = null;
          String urlTmp = null;
          // Despite the name, the string returned is the raw /info body, which is parsed as JSON
          // next.
          String authEndPointUrl = getAuthEndPointUrl(serverURL);

          //auth endpoint not found
          if(authEndPointUrl == null) {
            return null;
          }
          jsonObj = strToJsonObj(authEndPointUrl);
          if(jsonObj != null) {
            JSONObject jsonObject = (JSONObject)jsonObj;
            if(jsonObject.containsKey("authorization_endpoint")) {
              String cfHost = (String)jsonObject.get("authorization_endpoint");
              // The token endpoint is the advertised authorization endpoint with /oauth/token
              // appended.
              urlTmp = cfHost + "/oauth/token";
              // JVM-wide system property read by the JDK HTTP client; it must be set before the
              // connection is opened.
              System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
              url = new URL(urlTmp);

              // Installs the default socket factory before openConnection so that this connection
              // picks it up.
              doSslHandshake();
              HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
              String appKeyDecode = clientId + ":"+ clientSecret;
              // HTTP Basic credentials: clientId:clientSecret, Base64 encoded.
              String appKey = "Basic " + Base64.encodeBytes(appKeyDecode.getBytes());
              httpsConnection.setRequestMethod("POST");
              httpsConnection.setDoOutput(true);
              httpsConnection.setRequestProperty("Authorization", appKey);
              httpsConnection.setDoInput(true);
              
              StringBuffer postData = new StringBuffer();
              
              // Form body for the password grant; the values are inserted exactly as passed in.
              postData.append("username=" + username + "&password=" + password + "&client_id=" + clientId + "&grant_type=password&response_type=token");
              OutputStream out = httpsConnection.getOutputStream();
              out.write(postData.toString().getBytes());//to the server
              out.flush();
              out.close();

              // Only status 200 yields a body; any other status returns null, which generateToken
              // turns into a null token.
              if(httpsConnection.getResponseCode() == 200)
              {
                InputStream is = httpsConnection.getInputStream();
                byte[] response = new byte[1024];
                StringBuffer sb2 = new StringBuffer("");
                int c = 0;
                // Reads the reply in 1024-byte chunks until end of stream.
                while ((c = is.read(response)) != -1)
                {
                  sb2.append(new String(response, 0, c));
                }
                is.close();
                return sb2.toString();

              }
              //Error accured
              else
              {
                return null;
              }

            }
            //authorization_endpoint not found
            else {
              return null;
            }
          }
          //json parsing is failed
          else {
            return null;
          }
        }

     private static String getAuthEndPointUrl(String cfUrl) throws Exception
     {
      BufferedReader in =null;
      
      // Fetches the server's /info document, a JSON object expected to hold
      // authorization_endpoint.
      String urlTmp = cfUrl + "/info";
      URL url = new URL(urlTmp);   
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      con.setRequestMethod("GET");
      
      // Any status other than 200 returns null, which sendRequestToServer treats as endpoint not
      // found.
      if(con.getResponseCode() == 200)
      {
        in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      
        String inputLine;
        StringBuffer response = new StringBuffer();

        // readLine drops the line breaks, so the lines are joined with no separator; JSON parsing
        // is unaffected.
        while ((inputLine = in.readLine()) != null)
        {
          response.append(inputLine);
        }
        in.close();

        return response.toString();
      }
      
      if(in != null) 
        in.close();
      
      return null;
    } 
  
    private static byte[] readInput(InputStream is) throws Exception
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      int length = -1;
      byte[] buffer = new byte[1024];
      while ((length = is.read(buffer)) != -1) {
        os.write(buffer, 0, length);
      }
      is.close();
      return os.toByteArray();
    }

  private static void doSslHandshake()  throws Exception {
    // Default trust managers and hostname verification are used
    SSLContext sc = SSLContext.getInstance("SSL");
    sc.init(null, null, new java.security.SecureRandom());
    // Replaces the process-wide default HTTPS socket factory, so it applies to every
    // HttpsURLConnection opened afterwards in this JVM, not only the token request.
    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
  }
  
}
