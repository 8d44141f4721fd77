/*
 * Stands in for a decoded time mark: both time getters return whatever setTime last stored,
 * ignoring the hardware counter.
 */
package garronix;

public class JDCurrentTimeFake extends JDCurrentTime
{
   private long time;
   
   public JDCurrentTimeFake(int node) 
   {
      super(node);
   }
   public long getTimeInMillis4HwTime(long hwTime)
   {
      return time;
   }
   
   public long getTimeInMillis()
   {
      return time;
   }

   public void setTime(long time) 
   {
      this.time = time;
   }
}
