/*
 * Handles a login form submission. It expects the HTTP session to already hold the Z Session under
 * "z.session", an attempt counter under serv + ".attempt" and a Service under "service." + serv. A
 * missing user or password counts as empty. If a context was given, each try is logged. A failed
 * login raises the counter and either shows the login page again or an error; a successful one
 * passes the page to the stored Service.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Loginer {

 ServletContext context;
 HttpServletRequest req;

 public Loginer(HttpServletRequest req) {
  this (null, req);
 }

 public Loginer(ServletContext context, HttpServletRequest req) {

  this.context = context;
  this.req = req;
 }

 public void call(HPage hp) throws IOException {

  // false means no new HTTP session is created here.
  HttpSession session = req.getSession(false);
  String remoteHost = req.getRemoteHost();
  Session ss = (Session)session.getValue("z.session");
  String serv = ss.service();
  String password = req.getParameter("$Password");
  if (password == null) password = "";
  String user = req.getParameter("$User");
  if (user == null) user = "";


        if(context != null) {
        context.log("Z LOGINER (AGENT:" + remoteHost + ", USER:\"" + user + "\", SERVICE: " + serv + ")");
        }
  Integer iObj = (Integer)session.getValue(serv + ".attempt");
  // Once the counter exceeds 12, nothing is written to the page at all.
  if (iObj.intValue() > 12) return;

  String path = req.getServletPath();
  ss.login(serv, password, user);

  if (ss.accessRight() < 0) {
        // With a counter of 6, a failure stores 7 and shows the error text; from 13 on, the check
        // above returns early.
        Integer iObj1 = new Integer(iObj.intValue() + 1);
        session.putValue(serv + ".attempt", iObj1);
        if (iObj1.intValue() > 6)
        hp.showString("Error: Several logins are not correct");
        else {
        Login loginPage = new Login(ss, true, path);
        loginPage.call(hp);
        }
  } else {
        Service service = (Service)session.getValue("service." + serv);
        service.call(hp);
  }
 }

}
