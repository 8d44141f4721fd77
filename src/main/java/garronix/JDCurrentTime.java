/*
 * Decodes a binary time mark from a buffer into epoch milliseconds for one node, and keeps the two
 * hardware counter words that arrived with it. Later hardware counter values are mapped onto wall
 * time relative to that mark. A process-wide time probe, shared by all instances, lets callers
 * compare any holder's time against one threshold.
 */
package garronix;

import java.util.Calendar;
import java.util.TimeZone;

import jdbase.JDBuff;
import jdbase.JDLogger;
import jdbase.JDTimeDate;

public class JDCurrentTime
{
   private int node;
   private long timeInMillis;
   private long hwTime1;
   private long hwTime2;
   private static boolean showArchiveTime = false;
   /**
    * -1 marks the probe as unset; isTimeProbeSet tests exactly that value.
    */
   private static long    timeProbe =-1;
   
   public JDCurrentTime(int node)
   {
      this.node = node;
   }
   
   /**
    * Reads three little-endian 32-bit words: two hardware counter words, then microseconds within
    * the hour. Then come hour, day, month and a year offset from 2000, each one byte, and the
    * result is converted in the given zone.
    */
   public void processTime(JDBuff time, String tzone)
   {
      time.resetCurrentPosition();
      long hwTime1new =  time.getUI_32_littleEndian_onCurrentPos();
      long hwTime2new =  time.getUI_32_littleEndian_onCurrentPos();
      long us  = time.getUI_32_littleEndian_onCurrentPos();
      long msec = 0, sec = 0, min = 0;
      // Example: us=754,321,000 gives 754,321 ms, min 12, remainder 34,321, so sec 34 and msec
      // 321.
      long msec_inhour = us / 1000;  
      min =   msec_inhour / 60000;
      long msec_inmin = msec_inhour % 60000; 
      sec   =   msec_inmin / 1000;
      msec  = msec_inmin % 1000;
      int hour = time.getUI_8_onCurrentPos();
      int day  = time.getUI_8_onCurrentPos();
      int month = time.getUI_8_onCurrentPos();
      int year =time.getUI_8_onCurrentPos() + 2000;
      
      hwTime1 = hwTime1new;
      hwTime2 = hwTime2new;
      if (year<2010) {
         JDLogger.MsgI("----->ReceivedYEAR < 2010");
      }
      if (showArchiveTime==true) {
         JDLogger.MsgI("----->ReceivedTime: "+hour+":"+min+":"+sec+","+msec+" "+ day+"."+month+" "+year);   
      }

      Calendar c = Calendar.getInstance();
      TimeZone timeZone = TimeZone.getTimeZone(tzone);
      c.setTimeZone(timeZone);
      // Calendar months are zero-based.
      month--; 
      c.set(year,month,day,hour,(int)min,(int)sec);
      // The set call above leaves the millisecond field at its value from getInstance(), so it
      // must be overwritten here.
      c.set(Calendar.MILLISECOND, (int)msec);
      timeInMillis =   c.getTimeInMillis();
   }
   
   public void processTime(JDBuff time)
   {
      processTime(time, "GMT+1:00");
   }
   
   public void processTime(String timeStringInUTC)
   {
      timeInMillis = JDTimeDate.parseTimeDateStringInUTC(timeStringInUTC);
   }
   
   
   

   public String toString()
   {
      String res = "Time in node:"+node
                 + " hwTime1:" + hwTime1 + " hwTime2:"+hwTime2;
      res = res + " Time:" + JDTimeDate.getDateString(timeInMillis);
      return res;
   }
   
   public long getTimeInMillis4HwTime(long hwTime)
   {
      // The counter difference divided by 1000 is added as milliseconds: hwTime1 5,000,000 and
      // hwTime 7,500,000 add 2,500 ms; a non-positive result becomes 0.
      long diff = (hwTime-hwTime1);
      diff = diff / 1000;
      long res =  (timeInMillis + diff);
      if (res>0)
         return res;
      return 0;
   }
   
   public long getTimeInMillis()
   {
      return timeInMillis;
   }

   public void reset2Zero()
   {
      timeInMillis = 0;
   }
   
   public static void setTimeProbe(long timeProbe) {
      JDCurrentTime.timeProbe = timeProbe;
   }

   public static long getTimeProbe() {
      return timeProbe;
   }
   
   public static boolean isTimeProbeSet()
   {
      return (timeProbe!=-1);
   }
   
   public boolean isCurrentTimeMoreThanTimeProbe()
   {
      return (this.getTimeInMillis()>timeProbe);
   }
}
