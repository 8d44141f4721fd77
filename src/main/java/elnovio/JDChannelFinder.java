/*
 * Counts data records per node and channel: addChannelData keeps one ChDef per distinct pair in a
 * map and raises its counter on each call, printChTable2Log writes every entry to the info log in
 * no set order, and clearStatistic empties the table.
 */
package elnovio;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jdbase.JDLogger;

public class JDChannelFinder  {

  public class ChDef {
    private  int node;
    private int chId;
    private int dataCounter;
    public ChDef()
    {
    }
    public ChDef(int node,int chId) {
      super();
      this.node = node;
      this.chId = chId;
    }
    public int getNode() {
      return node;
    }
    public int getChId() {
      return chId;
    }
    
    public int getDataCounter() {
      return dataCounter;
    }
    public void addDataPacket() {
      dataCounter++;
    }
    @Override
    public String toString() {
      return "Node:"+node+" chId:"+chId+" pcktCounter:"+dataCounter;
    }
  }
  private Map<String,ChDef> chMap=new HashMap<String,ChDef>();

  
  public void addChannelData(int node,int chid)
  {
    // The key joins node and channel with a colon, e.g. node 12, channel 5 gives "12:5", so node 1
    // channel 23 ("1:23") stays apart from node 12 channel 3 ("12:3").
    String key=""+node+":"+chid;
    ChDef ch=chMap.get(key);
    if(ch!=null)
    {
      ch.addDataPacket();
    }
    else
    {
      ch=new ChDef(node,chid);
      ch.addDataPacket();
      chMap.put(key, ch);
    }
  }
  
  public void printChTable2Log()
  {
    JDLogger.MsgI("chTable4Archive:");
    Collection<ChDef> chnls=chMap.values();
    for(ChDef chnl:chnls)
    {
      JDLogger.MsgI(chnl.toString());
    }
  }
  
  public void clearStatistic()
  {
    chMap.clear();
  }
}
