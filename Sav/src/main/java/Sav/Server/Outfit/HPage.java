/*
 * Writes HTML to one PrintWriter. Static helpers render lists, warnings and escaped text for the
 * page classes. The show methods each write a whole document and close the writer. open and close
 * instead wrap output the caller writes through writer(), using the title and author fields.
 * Because closing ends the writer, one HPage serves one response, with a single show call or one
 * open/close pair.
 */
package Sav.Server.Outfit;

import Sav.Parser.Fielder;
import Sav.Processor.Concept;
import Sav.Z.Warning;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class HPage {

 PrintWriter pw;

 /**
  * Splits content at CR or LF and writes each remaining token as an escaped OPTION. Tokens that
  * Concept.isSpecific accepts are left out. A null content gives an empty SELECT; size is the
  * number of visible rows.
  */
 static void writeList(PrintWriter pw, String name, String content, int size) {

  pw.print("<SELECT NAME='");
  pw.print(toHTML(name));
  pw.println("' SIZE=" + size + " MULTIPLE>");


  if (content != null) {
      // StringTokenizer returns no empty tokens, so blank lines and CRLF pairs add no empty
      // options.
      StringTokenizer st = new StringTokenizer(content, "\n\r");
      while (st.hasMoreTokens()) {

          String op = st.nextToken();

          if (Concept.isSpecific(op)) continue;


          pw.print("<OPTION>");
          pw.print(toHTML(op));
          pw.println("</OPTION>");
      }
  }

  pw.println("</SELECT>");
 }

 /**
  * Each warning is printed by its toString form followed by a line break; the array must not be
  * null.
  */
 static void warn(PrintWriter pw, Warning[] warnings) {

  for (Warning warning : warnings) {
   pw.println(warning);
   pw.println("<BR>");

  }

 }


 /**
  * Defaults used by open until setTitle or setAuthor replace them.
  */
 String title = "Message";
 String author = "Sav Z Server";


 public HPage(PrintWriter pw) throws IOException {

  this.pw = pw;
 }

 public HPage(PrintWriter pw, String title) throws IOException {

  this.pw = pw;
  this.title = title;
 }

 public HPage(PrintWriter pw, String title, String author) throws IOException {

  this.pw = pw;
  this.title = title;
  this.author = author;
 }

 public PrintWriter writer() { return pw;}

 /**
  * Uses a fixed title and author regardless of the fields, and escapes the whole message.
  */
 public void showString(String s) throws IOException {

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>Message</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
  pw.println("</HEAD>");
  pw.println("<BODY>");
  pw.println(toHTML(s));
  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
 }

 /**
  * Copies the file as characters through a buffer sized to its byte length, looping until read
  * returns -1. For an empty file the buffer has length 0, read returns 0 and nothing is written.
  */
 public void showPage(String filePath) throws IOException {

  File pageFile = new File(filePath);
  InputStreamReader fr = new FileReader(pageFile);

  int length = (int)pageFile.length();
  char[] buf = new char[length];
  for (int n; (n = fr.read(buf, 0, length)) > 0;) {
   pw.write(buf, 0, n);
  }
  fr.close();
  pw.close();
 }

 /**
  * names and values are paired by index; values must be at least as long as names.
  */
 public void showRow(String[] names, String[] values) throws IOException {

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>Row</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
   pw.println("</HEAD>");
  pw.println("<BODY>");

  pw.println("<TABLE>");

  for (int i = 0, n = names.length; i < n; ++i) {
  pw.println("<TR ALIGN=LEFT>");
  pw.print("  <TD>");
  pw.print(toHTML(names[i]));
  pw.println(":</TD>");
  pw.print("  <TD>");
  pw.print(toHTML(values[i]));
  pw.println("</TD></TR>");
  }
  pw.println("</TABLE>");

  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
 }

 public void showParameters(HttpServletRequest req, String[] names) throws IOException {

  pw.println("<HTML>");
  pw.println(" <TITLE>Request Parameters</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
  pw.println("<BODY>");

  pw.println("<TABLE>");
  for (int i = 0, n = names.length; i < n; ++i) {
   pw.println("<TR>");
  pw.print("  <TD>");
  pw.print(toHTML(names[i]));
  pw.println(":</TD>");
  pw.print("  <TD>");
  String[] values = req.getParameterValues(names[i]);

  // Several values of one parameter share a cell, joined by ", ".
  for (int j = 0; j < values.length; ++j) {
  if (j > 0)
  pw.print(", ");
  pw.print(toHTML(values[j]));
  }
  pw.println("</TD></TR>");
  }
  pw.println("</TABLE>");

  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
 }

 /**
  * Rewinds the file and turns each line into a table row. Its ';'-separated fields, as split by
  * Fielder, become escaped cells.
  */
 public void showTable(RandomAccessFile mf, String[] names) throws IOException {

  pw.println("<HTML>");
  pw.println(" <TITLE>Table</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
  pw.println("<BODY>");

  pw.println("<TABLE RULES=ALL BORDER=1>");

  mf.seek(0);
  for (String line = mf.readLine(); line != null; line = mf.readLine()) {
  pw.println("<TR>");
  Fielder fl = new Fielder(line, ';');
  while (fl.hasNext()) {
  pw.print("  <TD>");
  String value = fl.nextField();
  pw.print(toHTML(value));
  pw.println("</TD>");
  }
  pw.println("</TR>");
  }

  pw.println("</TABLE>");
  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
 }

 public void showErrors(String errors) throws IOException {

  pw.println("<HTML>");
  pw.println(" <TITLE>Errors</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
  pw.println("<BODY>");

  pw.print("Error parameters: " + toHTML(errors));
  pw.println("<BR>");
  pw.println("Possible causes:" + "<BR>");
  pw.println("web browser < 4.0" + "<BR>");
  pw.println("other ..." + "<BR>");

  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
 }

 public void setTitle(String title) throws IOException {

  this.title = title;
 }

 public void setAuthor(String author) throws IOException {

  this.author = author;
 }


 /**
  * Starts a document with the current title and author; the caller then writes the body through
  * writer() and finishes with close.
  */
 public void open() throws IOException {

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>" + title + "</TITLE>");
  pw.println(" <META name='Author' content='" + author + "'>");
  pw.println("</HEAD>");
  pw.println("<BODY>");
 }


 public void close() throws IOException {

  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
 }


 /**
  * A space becomes '+', and every char below '@' becomes '%' with two lowercase hex digits of its
  * low byte; others pass unchanged. Example: "a b/1" gives "a+b%2f%31", since '/' is 0x2f and '1'
  * is 0x31.
  */
 public static String toRequest(String s) {

  char[] a = s.toCharArray();
  StringBuffer sb = new StringBuffer();
  for (int i = 0; i < a.length; ++i) {

   if (a[i] == ' ') sb.append('+');
   else if (a[i] < '@') {
    sb.append('%');
    sb.append(Character.forDigit((a[i] >> 4) & 0xf, 16));
    sb.append(Character.forDigit(a[i] & 0xf, 16));
   }
   else
    sb.append(a[i]);
  }

  return sb.toString();
 }




 /**
  * Keeps each newline and adds <BR /> after it, and replaces > < ' & " with numeric references.
  * Example: "a<b" gives "a&#060b".
  */
 public static String toHTML(String s) {

  char[] a = s.toCharArray();
  StringBuffer sb = new StringBuffer();

  for (int i = 0; i < a.length; ++i) {

    if (a[i] ==  '\n') {
      sb.append(a[i]);
      sb.append("<BR />");
      continue;
    }
   // Only chars from '"' (34) to '>' (62) can need a reference, so all others skip the comparison
   // chain.
   if (a[i] <= '>' && a[i] >= '"') {
   if (a[i] ==  '>')
    sb.append("&#062");
   else if (a[i] ==  '<')
    sb.append("&#060");
   else if (a[i] ==  '\'')
    sb.append("&#039");
   else if (a[i] ==  '&')
    sb.append("&#038");
   else if (a[i] ==  '"')
    sb.append("&#034");
   else
    sb.append(a[i]);
  } else
      sb.append(a[i]);
 }

  return sb.toString();
 }


 // decodes three-digit numeric entities of the form &#NNN
 public static String fromHTML(String s) {

    // The output is never longer than the input, so a buffer of the input's length is enough and j
    // marks how much is used.
    char[] buf = new char[s.length()];
    char c;
    int j = 0;

    for (int i = 0; i < buf.length; ++i) {
        c = s.charAt(i);
        // For "&#060b" at i=0: i moves to 2, "060" parses to 60 ('<'), i moves to 4, and the
        // loop's ++i resumes at 'b'.
        if (c == '&' && i + 4 < buf.length && s.charAt(i + 1) == '#') {
            i += 2;
            buf[j++] = (char)Integer.parseInt(s.substring(i, i + 3));
            i += 2;
        } else buf[j++] = c;
    }

    return new String(buf, 0, j);
 }

}
