/*
 * Status sink that writes each line unconverted, plus a break tag, to a PrintWriter; flush flushes
 * that writer.
 */
package Sav.Server.Outfit;

import Sav.Z.LineStatus;

import java.io.PrintWriter;

public class HStatus extends LineStatus {

 PrintWriter pw;

 public HStatus(PrintWriter pw) {

  this.pw = pw;
 }

 public void println(String s) {

  pw.println(s);
  pw.println("<BR />");
 }

 public void flush() {

  pw.flush();
 }

}
