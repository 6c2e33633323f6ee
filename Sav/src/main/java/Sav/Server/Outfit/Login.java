/*
 * Service that renders the login page: the session's database and service, a retry notice when
 * retry is set, and a user and password form posted back to the servlet path.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

public class Login implements Service {

 Session ss;
 boolean retry;
 String serPath;

 public Login(Session ss, boolean retry, String servletPath) {

  this.ss = ss;
  this.retry = retry;
  serPath = servletPath;
 }

 public void call(HPage hp) throws IOException {

  hp.setTitle("Login");
  hp.open();

  PrintWriter pw = hp.writer();
  pw.println("DATABASE: " + HPage.toHTML(ss.database()));
  pw.println("<BR />");
  pw.println("SERVICE: " + HPage.toHTML(String.valueOf(ss.service())));
  pw.println("<BR />");
  if (retry) {
   pw.println("Login not correct, try again.");
   pw.println("<BR />");
  }

  pw.print("<FORM ACTION='");
  pw.print(serPath);
  pw.println("' METHOD=POST>");
  // ZServer routes a post whose $Source is Login to its login handler, so this hidden field must
  // stay.
  pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Login'>");
  pw.println("<TABLE>");
  pw.println("<TR><TD>User:</TD><TD><INPUT TYPE=TEXT NAME='$User'></TD></TR>");
  pw.println("<TR><TD>Password:</TD><TD><INPUT TYPE=PASSWORD NAME='$Password'></TD></TR>");
  pw.println("</TABLE>");
  pw.println("<INPUT TYPE=SUBMIT VALUE='Login'>");
  pw.println("</FORM>");

  hp.close();
 }

}
