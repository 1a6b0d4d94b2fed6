/*
 * Maps a numeric threat level onto five severity buckets, each carrying a rank where 0 is the most
 * severe.
 */
package com.telralix.insight.ide.eclipse.internal.helpers;

public enum Severity {
    
   CRITICAL (0),
   SEVERE (1),
   MODERATE (2),
   LOW (3),
   NONE (4);
   
   private int num;
   
   private Severity (int num){
      this.num = num;
   }
   
   public int getValue (){
      return this.num;
   }
   
   /**
    * Levels above 7 give CRITICAL and 4–7 give SEVERE. 2–3 give MODERATE, exactly 1 gives LOW, and
    * 0 or any negative value gives NONE, so for example 5 maps to SEVERE.
    */
   public static Severity getValue (int threatLevel){
      if (threatLevel > 7){
         return CRITICAL;
      }
      else if (threatLevel > 3){
         return SEVERE;
      }
      else if (threatLevel > 1){
         return MODERATE;
      }
      else if (threatLevel == 1){
         return LOW;
      }
      else {
         return NONE;
      }
   }

}
