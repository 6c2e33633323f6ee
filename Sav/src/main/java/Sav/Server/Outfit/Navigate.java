/*
 * Writes the frameset for the navigation screen. The left column holds a label image above the
 * 'Contents' and 'Attributes' frames. The right column holds the 'Values' and 'View' frames.
 * 'Contents' loads from the servlet path with s=Navigation; the others start on a blank help page.
 * These frame names are the targets that the Contents links and the Attributes form write into.
 * outLimit is the shared size limit for the report text that Contents and Attributes gather.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

public class Navigate implements Service {

 Session ss;
 String serPath;
 static public int outLimit = 100000;

 public Navigate(Session ss, String servletPath) throws IOException {

  this.ss = ss;
  serPath = servletPath;
 }

 public void call(HPage hp) throws IOException {
  PrintWriter pw = hp.writer();

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>Navigation</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
  pw.println("</HEAD>");

  // The left column gets 18% of the width and the right 82%.
  pw.println("<FRAMESET cols='18%,82%' frameborder=1>");

  // The top 56 pixels of the left column hold the label; the rest is split evenly between
  // 'Contents' and 'Attributes'.
  pw.println("  <FRAMESET rows='56,*'>");

  pw.println("    <FRAME name='Label' marginheight=5 marginwidth=5 src='../savzs/images/ZServer.gif'>");
  pw.println("    <FRAMESET rows='50%,50%'>");
  pw.println("      <FRAME name='Contents' src='" + serPath + "?s=Navigation" + "'>");
  pw.println("      <FRAME name='Attributes' src='../savzs/help/blank.html'>");
  pw.println("    </FRAMESET>");

  pw.println("  </FRAMESET>");

  // 'Values' takes the top third of the right column and 'View' the remaining two thirds.
  pw.println("  <FRAMESET rows='33%,67%'>");
  pw.println("    <FRAME name='Values' src='../savzs/help/blank.html'>");
  pw.println("    <FRAME name='View' src='../savzs/help/blank.html'>");
  pw.println("  </FRAMESET>");
  pw.println("</FRAMESET>");
  pw.println("<NOFRAMES>");

  pw.println("<BODY>");
  pw.println("<P>This document is designed to be viewed using the frames feature. If you see this message, ");
  pw.println("you are using a non-frame-capable web client.<BR>");
  pw.println("</BODY>");
  pw.println("</NOFRAMES>");

  pw.println("</HTML>");
  pw.close();
 }

}
