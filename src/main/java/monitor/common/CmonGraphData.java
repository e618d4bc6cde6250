/*
 * Accumulates numeric samples for one graph and renders them as a space-separated string whose
 * layout depends on dataType. initAndSetData sets the type and derives a scaling factor from
 * formula and calculateBy. init resets the running totals, setCurrData feeds in each raw string
 * sample, and getCurrData formats the result. Samples that fail to parse are logged and added as
 * zero but are not counted. Every printed value is multiplied by unit and shown with at most three
 * decimals.
 */
package monitor.common;

import java.io.Serializable;
import java.text.DecimalFormat;

public class CmonGraphData implements Serializable
{
  /**
   * Chooses both which totals setCurrData updates and which layout getCurrData returns.
   */
  private String        dataType        = "timesStd";
  private String        formula         = "NA";
  private String        calculateBy     = "1";

  private String        className       = "CmonGraphData";

  // data at "this" level groups
  private double        min             = -1.0;
  /**
   * Running totals; they hold -1 until init() resets them, so init must run before the first
   * setCurrData for min, sum and count to be meaningful.
   */
  private double        max             = -1.0;
  private double        sum             = -1.0;
  private double        sumSquare       = -1.0;
  private double        count           = -1.0;
  private double        last            = -1.0;
  /**
   * Multiplier applied to every printed value; stays 1 unless conversionUnit changes it.
   */
  private double        unit            = 1.0;
  private double        dataRate        = 0;
  /**
   * Divisor for setDataRate and for the PerSec/PerMin scaling; 10.0 until setInterval is called.
   */
  private double        interval        = 10.0;

  public  void          initAndSetData (String dataType, String formula, String calculateBy)
  {
    this.dataType   = dataType;
    this.formula    = formula;
    this.calculateBy = calculateBy;

    conversionUnit();
  }

  public void init()
  {
    // min starts at the largest double so that the first sample replaces it.
    min = Double.MAX_VALUE;
    max = Double.MIN_VALUE;
    sum = 0;
    sumSquare = 0;
    count = 0;
    last = 0;
    dataRate = 0;
  }

  public void   setInterval(double interval)
  {
    this.interval = interval;
  }

  private void setCount()
  {
    count++;
  }



  private String fmtDouble(double data)
  {
    // At most three decimals, trailing zeros dropped, no grouping: 2.34567 prints as "2.346" and
    // 4.0 prints as "4".
    DecimalFormat valFormat = new DecimalFormat("#.###");
    return valFormat.format(data);
  }

  public void setCurrData (CmonLog log, CmonUtils utils, String data )
  {
    double currData         = 0;

    boolean nonNumericFlag  = false;
    
    try { currData = Double.parseDouble(data); }

    catch (Exception e){
      // The value still reaches last and sum as 0, but count is not incremented, so averages leave
      // it out.
      nonNumericFlag = true;
      currData= 0.0;
      log.errorLog("CmonGraphData", "setCurrData", "", "", "Data is non numeric:'" + data + "', so it is condsider as 'zero' but it is not counted as data element.");
    utils.ns_log_event("Critical","Error: Data is non numeric: '" + data + "', so ignoring that data and condsider it as zero but not counted as data element.");
    }

        last = currData;
        // For sample, rate and cumulative only last and sum are kept; every other type also
        // updates min, max and the sum of squares.
        setSum(currData);   if(!(dataType.equals("sample") || (dataType.equals("rate")) || (dataType.equals("cumulative")))){
        setMin(currData);
        setMax(currData);
        setSumSquare(currData);
        }
        if (!nonNumericFlag){
        setCount();               // increase count
        // Only the dataRate type stores a per-interval rate, and only for numeric input.
        if (dataType.equals("dataRate"))
          setDataRate(currData);
    }
  }

  public String getCurrData ()
  {
        if(dataType.equals("sample") || (dataType.equals("rate")))
        {
          return getSampleAndRateData();
        }
        else if(dataType.equals("cumulative"))
        {
          return getCummulativeData();
        }
        else if(dataType.equals("times"))
        {
          return getTimesData();
        }
        else if(dataType.equals("timesStd"))
        {
          return getTimesStdData();

        }
        else if(dataType.equals("dataRate"))
        {
          return getDataRate();
        }
        else if(dataType.equals("logCount"))
        {
          return getCurrentCountCummCount();
        }
        else
        {
        // Any unrecognised type prints as "0".
        return "0";
    }
 }

  private void setMax( double currData)
  {
   if(max < currData)  max = currData;
  }

  private void setMin(double currData)
  {
    if (min > currData) min = currData;
  }

  private void setSum(double currData )
  {
    sum += currData;
  }
  
  private void setSumSquare(double currData)
  {
    sumSquare += (currData * currData);
  }

  private void setDataRate(double currData)
  {
    // An interval of 0 gives a rate of 0 instead of dividing by zero; a value of 500 over interval
    // 10 gives 50.
    if(interval != 0)
    dataRate = currData / interval;
    else
      dataRate = 0;
  }


  private void conversionUnit()
  {
    // M multiplies by calculateBy and D divides by it: D with "1024" gives unit 1/1024, so a sum
    // of 2048 prints as 2. A zero divisor leaves unit unchanged, and a non-numeric calculateBy
    // throws NumberFormatException.
    if (formula.equals("M"))
      unit = Double.parseDouble(calculateBy);
    else if (formula.equals("D"))
      if (Integer.parseInt(calculateBy) == 0)
        return; // Need to put error here, Divide by 0
      else
        unit = unit/Integer.parseInt(calculateBy);
  }



  private String getSampleAndRateData()
  {
    double avg = 0;

    // Average over the counted samples; it is 0 when none were counted.
    if(count != 0)
      avg = (sum / count) * unit;

    return(fmtDouble(avg));
  }


  private String getDataRate()
  {
    return(fmtDouble(dataRate));
  }

  private String getCummulativeData()
  {
    return(fmtDouble(last * unit));
  }

  private String getCurrentCountCummCount()
  {
    // This case is same as CUMMULATIVE COUNT but also with a factor
    if(formula.equals("PerSec"))
      last = last/(interval/1000);
    else if(formula.equals("PerMin"))
      last = last/(interval/(60 * 1000));

    // last is overwritten with the scaled value before it is formatted: PerSec with interval 10000
    // divides it by 10. The output is "last sum", both multiplied by unit.
    return(fmtDouble(last * unit ) + " " + fmtDouble(sum * unit));
  }

  private String getTimesData()
  {
    double avg = 0;
    String minStr;

    if (count != 0)
      avg = (sum / count) * unit;

    
    String avgStr = fmtDouble(avg / 1);//1 is fix
    minStr  = fmtDouble(min * unit);
    String maxStr  = fmtDouble(max * unit);
    String countStr = fmtDouble(count);

    // A min that still equals Double.MAX_VALUE after scaling and formatting means no sample
    // lowered it, so it prints as 0.
    if (Double.parseDouble(minStr)== Double.MAX_VALUE)
        minStr = "0";
    
    // Layout: "avg min max count".
    return(avgStr + " " + minStr + " " + maxStr + " " + countStr);
  }

  private String getTimesStdData()
  {
    double avg = 0;

	String minStr, avgStr, maxStr, countStr, sumSquareStr;
    
    if (count != 0)
      avg = (sum / count) * unit;

    avgStr = fmtDouble(avg / 1);//1 is fix
    minStr  = fmtDouble(min * unit);
    maxStr  = fmtDouble(max * unit);
    countStr = fmtDouble(count);
    // Each squared sample carries the unit twice, hence unit * unit.
    sumSquareStr = fmtDouble((sumSquare) * unit * unit);

    if (Double.parseDouble(minStr)== Double.MAX_VALUE)
        minStr = "0";
  
    // Samples 2 and 4 with unit 1 print as "3 2 4 2 20": average 3, min 2, max 4, count 2, sum of
    // squares 20.
    return(avgStr + " " + minStr + " " + maxStr + " " + countStr + " " + sumSquareStr);
  }
}
