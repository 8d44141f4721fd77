/*
 * Writes stream problems to a named log file, collapsing runs of identical problems into one
 * repetition line, and keeps per-cause counts plus record counters. Callers report each problem
 * through add and each good record through addProcessedRecord. The number of records handled since
 * the last written problem is flushed before a new problem is written. close must be called last:
 * it flushes any pending repetition, appends the statistics and closes the file.
 */
package garronix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdbase.JDLogWriterFile;
import jdbase.JDLogger;

public class JDObneNorProblemLog
{
   private final JDLogWriterFile writer;
   private JDDiagStreamException lastProblem;
   /**
    * Number of repeats of lastProblem not yet written; 0 means nothing is pending.
    */
   private int lastMsgRepeated = 0;
   private long allProcessedRecords = 0;
   private long problemCount = 0;

   private final Map<Integer/*cause*/, Integer /*count*/> causeCountMap = new HashMap<>();

   /**
    * Records since the last flush of the between-failures count, unlike allProcessedRecords, which
    * only grows.
    */
   private long processedRecords = 0;


   public JDObneNorProblemLog(String fileName) 
   {
      writer = new JDLogWriterFile();
      writer.setDefaultLogName(fileName);
      writer.setUseDefaultHomeLocation(false);
      writer.open();
   }

   /**
    * Trace A, A, A, B: the first A is written to the file and the logger, and the next two raise
    * lastMsgRepeated to 2. B then writes the record count, "Repetition count:2", the last A and
    * finally B, to the file only.
    */
   public void add(JDDiagStreamException problem) 
   {
      addProblem2Stat(problem);
      if (lastMsgRepeated > 0) {
         if (problem.isSameProblemAs(lastProblem)) {
            lastMsgRepeated++;
            lastProblem = problem;
         } else {
            addProcessedRecsBetweenFail();
            writer.addI(System.currentTimeMillis(), "--> Repetition count:"+lastMsgRepeated);
            writer.addI(System.currentTimeMillis(), lastProblem.toReportString());
            writer.addI(System.currentTimeMillis(), problem.toReportString());
            lastMsgRepeated=0;
            lastProblem = problem;
         }
      } else {
         // The first repeat of a problem is only counted; it is written out later when a different
         // problem ends the run or the log is closed.
         if (problem.isSameProblemAs(lastProblem)) {
            lastProblem = problem;
            lastMsgRepeated++;
         } else {
            addProcessedRecsBetweenFail();
            lastProblem = problem;
            String reportString = problem.toReportString();
            JDLogger.MsgI(reportString);
            writer.addI(System.currentTimeMillis(), reportString);
         }
      }
   }

   public void close() 
   {
      if (lastMsgRepeated > 0) {
         addProcessedRecsBetweenFail();
         writer.addI(System.currentTimeMillis(), "--> Repetition count:"+lastMsgRepeated);
         writer.addI(System.currentTimeMillis(), lastProblem.toReportString());
      }
      addStats2Log();
      writer.close();
   }

   /**
    * Counts a record both for the final archive total and for the run since the last flushed
    * problem.
    */
   public void addProcessedRecord() {
      allProcessedRecords++;
      processedRecords ++;
   }

   private void addProcessedRecsBetweenFail() 
   {
      if (processedRecords>0) {
         writer.addI(System.currentTimeMillis(), "processedRecords:"+processedRecords);
         processedRecords = 0;
      }
   }

   private void addProblem2Stat(JDDiagStreamException problem) 
   {
      problemCount++;
      int errCause = problem.getErrCause();
      // A cause not yet in the map starts at 1; otherwise the boxed count is incremented and
      // stored back.
      Integer count = causeCountMap.get(errCause);
      if (count==null) {
         causeCountMap.put(errCause,1);
      } else {
         count++;
         causeCountMap.put(errCause, count);
      }
   }


   private void addStats2Log() 
   {
      writer.addI(System.currentTimeMillis(), "--[Statistics:]--");
      writer.addI(System.currentTimeMillis(), "Problem statistics:");
      // HashMap iteration, so causes appear in no fixed order.
      Set<Map.Entry<Integer, Integer>> entrySet = causeCountMap.entrySet();
      for (Map.Entry<Integer, Integer> entry : entrySet) {
         Integer problemId = entry.getKey();
         String errCauseAsString = JDDiagStreamException.getErrCauseAsString(problemId);
         writer.addI(System.currentTimeMillis(), errCauseAsString+":"+entry.getValue());
      }
      writer.addI(System.currentTimeMillis(), "Count:"+problemCount);
      writer.addI(System.currentTimeMillis(), "----");
      writer.addI(System.currentTimeMillis(), "Records in archive:"+allProcessedRecords);
   }



   public void addMsg(String msg) 
   {
      writer.addI(System.currentTimeMillis(), msg);
   }

   public long getProblemCount()
   {
      return this.problemCount;
   }


}
