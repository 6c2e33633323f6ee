/*
 * Sends LineStatus output to an HTML page: each printed line is followed by a <BR /> break, and
 * flush passes straight through to the writer.
 */
package Sav.Server.Outfit;

import Sav.Z.LineStatus;

import java.io.PrintWriter;

public class HLineStatus extends LineStatus {

        PrintWriter pw;

        public HLineStatus(PrintWriter pw) {
        this.pw = pw;
        }

        public HLineStatus(PrintWriter pw, int interval) {

         this.pw = pw;
         // Export and Import pass 1000 here.
         setLogInterval(interval);
        }

     public void println(String s) {

       pw.println(s);
       pw.println("<BR />");
     }

     public void flush() {

       pw.flush();
     }
}
