/*
 * Printer that collects lines joined by newlines; once the buffer is longer than limit, further
 * lines are dropped, and take returns the text.
 */
package Sav.Server.Outfit;

import Sav.Z.Printer;

public class ReportString extends Printer {

 StringBuffer sb = new StringBuffer();
 int limit;
 boolean empty = true;

 public ReportString(int limit) {

  this.limit = limit;
 }

 public void println(String s) {

  if (sb.length() > limit) return;
  if (!empty) sb.append('\n');
  sb.append(s);
  empty = false;
 }

 public String take() {

  return sb.toString();
 }

}
