/*
 * Lists the content names of the session's database as links. The constructor runs fill, which
 * sends a fixed script's report output into text and closes the session. show splits that text at
 * line breaks and writes a link for each name. Each link points back to the servlet path with
 * s=Contents and c=<name>, targeting the 'Attributes' frame, where Attributes reads "c". The
 * finally block ends the page on every path, including the early return when nothing was found.
 */
package Sav.Server.Outfit;

import Sav.Parser.Code;
import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Contents {

 Session ss;
 HttpServletRequest req;
 HttpServletResponse res;
 String text;

 public Contents(Session ss, HttpServletRequest req, HttpServletResponse res) throws IOException {

  this.ss = ss;
  this.req = req;
  this.res = res;
  fill();
 }

 public void show() throws IOException {

  String path = req.getServletPath();
  PrintWriter pw = res.getWriter();

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>Contents</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
  pw.println("</HEAD>");
  pw.println("<BODY NOWRAP>");

  try {
    // Returning here still runs the finally block, which prints the notice for an empty database
    // and closes the document.
    if (text.length() == 0) return;
    StringTokenizer st = new StringTokenizer(text, "\n\r");
    // The commutator is checked before each name, so an interrupted run stops the listing; the
    // finally block then reports the interruption.
    while (st.hasMoreTokens() && (!ss.getCommutator().isOff())) {
        String name = st.nextToken();
        // names made of '$' and a capital letter are system names and are not listed
        if (name.length() < 2 || name.charAt(0) != '$' || name.charAt(1) < 'A'|| name.charAt(1) > 'Z') {

        pw.print("<A HREF = '");
        pw.print(path);
        pw.print("?s=Contents&c=");
        // The same name is query-encoded for the link and HTML-escaped for its visible text.
        pw.print(Code.toQueryString(name));
        pw.print("' TARGET='Attributes'>");
        pw.print(Code.toHTMLText(name));
        pw.println("</A><BR>");
        }
    }

  }
  finally {
   if (text.length() == 0)
    pw.println("Contents of the " + ss.database() + " is not.");

   if (ss.getCommutator().isOff())
    pw.println("Process was interrupted and retrieval is not complete possibly.");

   pw.println("</BODY>");
   pw.println("</HTML>");

   pw.close();
  }
 }

 void fill() throws IOException {

  ReportString reportString = new ReportString(Navigate.outLimit);
  ss.setReportPrinter(reportString);
  ss.z("$pl($Content/)");
  text = reportString.take();
  ss.clearReportPrinter();

  ss.close();
 }

}
