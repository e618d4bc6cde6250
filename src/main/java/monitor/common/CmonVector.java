/*
 * Serializable holder for a single vector name, read and written through a getter and setter.
 */
package monitor.common;

import java.io.Serializable;

public class CmonVector implements Serializable {
  private String vectorName;
  
  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

}
