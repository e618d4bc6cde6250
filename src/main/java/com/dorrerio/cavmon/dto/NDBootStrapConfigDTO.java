/*
 * Serializable bean that carries a bootstrap configuration request and its results: server and
 * request type, the paths, names and contents of user-defined XML files, the shared global XML
 * text, and a status and error message for each file beside overall ones. The per-file arrays line
 * up by index with the path list, so whoever fills them must keep the same order and length. Value
 * equality, hashing and the text form all cover every instance field.
 */
package com.dorrerio.cavmon.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class NDBootStrapConfigDTO implements Serializable {
  private static final long serialVersionUID = 2787697398409320180L;
  
  private String serverName = "";
  private String reqType = "";
  
  /**
   * Raw lists: the compiler does not check element types, so callers must agree on what each list
   * holds.
   */
  private ArrayList arrAppFilePaths = null; //paths of user defined xml files
  private ArrayList arrAppFileNames = null; //file names of user defined xml
  private int option = 2 ; //1 common xml , 2 standalone xml
  private StringBuffer globalFile = null; //global xml content
  private ArrayList arrBootStrapConfig = null; //content of user defined xml
  
  
  private int[] statusOfEachXML; /* status of each xml,
                                    index of statusOfEachXML is matched with index of arrAppFilePaths */
  private int overallStatus;
  private StringBuffer errMsgOfEachXML[]; //holds error message of each XML 
  private StringBuffer overallErrMsg; //overall error message

  
  public String getServerName() {
    return serverName;
  }
  public void setServerName(String serverName) {
    this.serverName = serverName;
  }
  public String getReqType() {
    return reqType;
  }
  public void setReqType(String reqType) {
    this.reqType = reqType;
  }
  public ArrayList getArrAppFilePaths() {
    return arrAppFilePaths;
  }
  public void setArrAppFilePaths(ArrayList arrAppFilePaths) {
    this.arrAppFilePaths = arrAppFilePaths;
  }
  public ArrayList getArrAppFileNames() {
    return arrAppFileNames;
  }
  public void setArrAppFileNames(ArrayList arrAppFileNames) {
    this.arrAppFileNames = arrAppFileNames;
  }
  public int getOption() {
    return option;
  }
  public void setOption(int option) {
    this.option = option;
  }
  public StringBuffer getGlobalFile() {
    return globalFile;
  }
  public void setGlobalFile(StringBuffer globalFile) {
    this.globalFile = globalFile;
  }
  public ArrayList getArrBootStrapConfig() {
    return arrBootStrapConfig;
  }
  public void setArrBootStrapConfig(ArrayList arrBootStrapConfig) {
    this.arrBootStrapConfig = arrBootStrapConfig;
  }
  public int[] getStatusOfEachXML() {
    return statusOfEachXML;
  }
  public void setStatusOfEachXML(int[] statusOfEachXML) {
    this.statusOfEachXML = statusOfEachXML;
  }
  public int getOverallStatus() {
    return overallStatus;
  }
  public void setOverallStatus(int overallStatus) {
    this.overallStatus = overallStatus;
  }
  public StringBuffer[] getErrMsgOfEachXML() {
    return errMsgOfEachXML;
  }
  public void setErrMsgOfEachXML(StringBuffer[] errMsgOfEachXML) {
    this.errMsgOfEachXML = errMsgOfEachXML;
  }
  public StringBuffer getOverallErrMsg() {
    return overallErrMsg;
  }
  public void setOverallErrMsg(StringBuffer overallErrMsg) {
    this.overallErrMsg = overallErrMsg;
  }
  /**
   * Mixes all eleven fields in a fixed order as result = 31 * result + fieldHash, with int
   * overflow wrapping; null fields count as 0, so starting from 1 a null arrAppFileNames gives 31
   * and a null arrAppFilePaths then gives 961.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((arrAppFileNames == null) ? 0 : arrAppFileNames.hashCode());
    result = prime * result + ((arrAppFilePaths == null) ? 0 : arrAppFilePaths.hashCode());
    result = prime * result + ((arrBootStrapConfig == null) ? 0 : arrBootStrapConfig.hashCode());
    // StringBuffer does not override hashCode, so this term and the globalFile and overallErrMsg
    // terms depend on buffer identity, not text; Arrays.hashCode of a null array is 0.
    result = prime * result + Arrays.hashCode(errMsgOfEachXML);
    result = prime * result + ((globalFile == null) ? 0 : globalFile.hashCode());
    result = prime * result + option;
    result = prime * result + ((overallErrMsg == null) ? 0 : overallErrMsg.hashCode());
    result = prime * result + overallStatus;
    result = prime * result + ((reqType == null) ? 0 : reqType.hashCode());
    result = prime * result + ((serverName == null) ? 0 : serverName.hashCode());
    result = prime * result + Arrays.hashCode(statusOfEachXML);
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Exact class match, so an instance of a subclass never equals an instance of this class.
    if (getClass() != obj.getClass()) return false;
    NDBootStrapConfigDTO other = (NDBootStrapConfigDTO) obj;
    // Each reference field is compared null-safely: both null counts as equal, one null as
    // unequal, otherwise the field's own equals decides, which for the lists means the same size
    // and equal elements in order.
    if (arrAppFileNames == null) {
      if (other.arrAppFileNames != null) return false;
    } else if (!arrAppFileNames.equals(other.arrAppFileNames)) return false;
    if (arrAppFilePaths == null) {
      if (other.arrAppFilePaths != null) return false;
    } else if (!arrAppFilePaths.equals(other.arrAppFilePaths)) return false;
    if (arrBootStrapConfig == null) {
      if (other.arrBootStrapConfig != null) return false;
    } else if (!arrBootStrapConfig.equals(other.arrBootStrapConfig)) return false;
    // The elements are StringBuffers, which compare by identity, so two arrays holding the same
    // message text in different buffers are unequal; the same holds for globalFile and
    // overallErrMsg below.
    if (!Arrays.equals(errMsgOfEachXML, other.errMsgOfEachXML)) return false;
    if (globalFile == null) {
      if (other.globalFile != null) return false;
    } else if (!globalFile.equals(other.globalFile)) return false;
    if (option != other.option) return false;
    if (overallErrMsg == null) {
      if (other.overallErrMsg != null) return false;
    } else if (!overallErrMsg.equals(other.overallErrMsg)) return false;
    if (overallStatus != other.overallStatus) return false;
    if (reqType == null) {
      if (other.reqType != null) return false;
    } else if (!reqType.equals(other.reqType)) return false;
    if (serverName == null) {
      if (other.serverName != null) return false;
    } else if (!serverName.equals(other.serverName)) return false;
    // Arrays.equals compares the statuses element by element; two null arrays are equal.
    if (!Arrays.equals(statusOfEachXML, other.statusOfEachXML)) return false;
    return true;
  }
  @Override
  public String toString() {
    // Arrays.toString prints array contents instead of identity, while the lists and buffers
    // contribute their own text through string concatenation, and null fields print as null.
    return "NDBootStrapConfigDTO [serverName=" + serverName + ", reqType=" + reqType + ", arrAppFilePaths=" + arrAppFilePaths
           + ", arrAppFileNames=" + arrAppFileNames + ", option=" + option + ", globalFile=" + globalFile
           + ", arrBootStrapConfig=" + arrBootStrapConfig + ", statusOfEachXML=" + Arrays.toString(statusOfEachXML)
           + ", overallStatus=" + overallStatus + ", errMsgOfEachXML=" + Arrays.toString(errMsgOfEachXML) + ", overallErrMsg="
           + overallErrMsg + "]";
  }
  
  
  
}
