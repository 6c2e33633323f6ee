/*
 * Builds an HTML form page for one content name taken from the request parameter "c". The
 * constructor stores the session, request and response, reads "c" and runs fill at once. fill runs
 * a script on the session, catches its report output as text, keeps the session's warnings and
 * then closes the session. So show must come after construction. It only renders what fill kept,
 * plus the commutator check. Its form posts back to the servlet path into the 'Values' frame and
 * carries the content in a hidden field.
 */
package Sav.Server.Outfit;

import Sav.Parser.Code;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Attributes {

 Session ss;
 HttpServletRequest req;
 HttpServletResponse res;
 String content;
 String text;
 Warning[] warnings;

 public Attributes(Session ss, HttpServletRequest req, HttpServletResponse res) throws IOException {

  this.ss = ss;
  this.req = req;
  this.res = res;
  // If "c" is absent, content is null; writeList then writes an empty list for it.
  content = req.getParameter("c");

  fill();
 }

 public void show() throws IOException {

  String path = req.getServletPath();

  PrintWriter pw = res.getWriter();

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>Attributes</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
  pw.println("</HEAD>");
  pw.println("<BODY>");

  pw.print("<FORM ACTION='");
  pw.print(path);
  pw.println("' METHOD='POST' TARGET='Values'>");

  pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Attributes'>");
  pw.print("<INPUT TYPE=HIDDEN NAME='$Content' VALUE='");
  pw.print(Code.toHTMLText(content));
  pw.println("'>");

  pw.println("<TABLE>");
  pw.println("<TR>");
  pw.println("<TD>");
  // The first list has one visible row and holds the content name itself; the second shows three
  // rows of the script's output lines.
  HPage.writeList(pw, "$Attribute0", content, 1);
  pw.println("</TD>");
  pw.println("</TR>");
  pw.println("<TR>");
  pw.println("<TD>");
  HPage.writeList(pw, "$Attribute", text, 3);
  pw.println("</TD>");
  pw.println("</TR>");
  pw.println("</TABLE>");

  pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Values'>");
  pw.println("<INPUT TYPE=RESET VALUE='Reset'>");
  pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Help'>");

  pw.println("</FORM>");

  // The session is already closed by now, but its commutator is still asked whether the run was
  // cut short.
  if (ss.getCommutator().isOff())
  pw.println("Process was interrupted and retrieval is not complete possibly.");

  HPage.warn(pw, warnings);

  pw.println("</BODY>");
  pw.println("</HTML>");

  pw.close();
 }

 void fill() throws IOException {

  // Report output goes into a ReportString bounded by Navigate.outLimit (100000) instead of its
  // usual printer; take() returns what was gathered.
  ReportString reportString = new ReportString(Navigate.outLimit);
  ss.setReportPrinter(reportString);
  // The content is bound as session variable "c", so the script refers to it as $c and the request
  // value is never spliced into the script text.
  ss.set("c", content);
  String script = "$pl($Attribute/($Content:[$c]():))";
  ss.z(script);
  text = reportString.take();
  // The report printer is cleared before the warnings are read and the session is closed, so fill
  // is the last use of the session for output.
  ss.clearReportPrinter();
  warnings = ss.warnings();
  ss.close();
 }

}
