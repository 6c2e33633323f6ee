/*
 * Printer that writes each line to a PrintWriter through HPage.toHTML, followed by a break tag.
 */
package Sav.Server.Outfit;

import Sav.Z.Printer;

import java.io.PrintWriter;

public class HPrinter extends Printer {

 PrintWriter pw;

 public HPrinter(PrintWriter pw) {

  this.pw = pw;
 }

 public void println(String s) {

  pw.println(HPage.toHTML(s));
  pw.println("<BR />");
 }

}
