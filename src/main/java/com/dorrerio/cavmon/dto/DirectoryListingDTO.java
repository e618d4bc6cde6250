/*
 * Serializable bean that carries one directory-listing request and its reply: which server and
 * path were asked for, the request type, the listing rows as a two-dimensional Object array, and a
 * success flag with short and detailed error text.
 */
package com.dorrerio.cavmon.dto;

import java.io.Serializable;

public class DirectoryListingDTO implements Serializable{
  private static final long serialVersionUID = 2787697398409320177L;

  String serverName = "";
  String reqType = "";
  String filePath = "";
  /**
   * Stays null until a listing is set; the getter and setter pass the same array reference, so a
   * change to its rows is seen by every holder of this object.
   */
  Object[][] dirListing = null;
  boolean status = true;
  String errorMsg = "";
  String detailErrorMsg = "";
  
  public String getServerName() {
    return serverName;
  }
  public String getFilePath() {
    return filePath;
  }
  public Object[][] getDirListing() {
    return dirListing;
  }
  public boolean isStatus() {
    return status;
  }
  public void setServerName(String serverName) {
    this.serverName = serverName;
  }
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  public void setDirListing(Object[][] dirListing) {
    this.dirListing = dirListing;
  }
  public void setStatus(boolean status) {
    this.status = status;
  }
  public String getReqType() {
    return reqType;
  }
  public void setReqType(String reqType) {
    this.reqType = reqType;
  }
  public String getErrorMsg() {
    return errorMsg;
  }
  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }
  public String getDetailErrorMsg() {
    return detailErrorMsg;
  }
  public void setDetailErrorMsg(String detailErrorMsg) {
    this.detailErrorMsg = detailErrorMsg;
  }
}
