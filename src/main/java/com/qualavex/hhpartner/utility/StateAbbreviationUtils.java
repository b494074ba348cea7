/*
 * Converts the exact names "New York" and "New Jersey" to NY and NJ. Any other name gives an empty
 * string.
 */
package com.qualavex.hhpartner.utility;

public class StateAbbreviationUtils {

     public static String stateAbbreviation(String state){

         String result = "";

         if (state.equals("New York"))
         {
             result = "NY";
         }
         else if (state.equals("New Jersey"))
         {
             result = "NJ";
         }

         return result;
     }
}
