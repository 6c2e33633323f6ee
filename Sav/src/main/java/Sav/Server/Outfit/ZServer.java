/*
 * Servlet front end: each request finds or makes a Session in the HTTP session, then is routed on
 * the s and $Source parameters to login, contents, attributes or attribute values, or else to a
 * named service. Requests on one Session run one at a time under its lock, and the Session is
 * closed after each one, even on failure.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ZServer extends HttpServlet {

 protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

  // The request encoding must be set before any parameter is read, or the values are decoded with
  // the default encoding.
  req.setCharacterEncoding("UTF-8");
  res.setContentType("text/html; charset=UTF-8");
  String s = req.getParameter("s");
  String source = req.getParameter("$Source");
  HttpSession hs = req.getSession(true);
  Session ss;
  // Locking the HTTP session makes find-or-create atomic, so two concurrent first requests cannot
  // each store their own Session.
  synchronized (hs) {
   ss = (Session)hs.getValue("z.session");
   if (ss == null) {
    ss = new Session();
    hs.putValue("z.session", ss);
   }
  }

  synchronized (ss) {
   try {
    // Login is checked first and needs only a service; the next three branches need accessRight
    // above 0; everything else goes to enter.
    if ("Login".equals(source) && ss.service() != null)
     new Loginer(getServletContext(), req).call(new HPage(res.getWriter()));
    else if (ss.accessRight() > 0 && "Navigation".equals(s))
     new Contents(ss, req, res).show();
    else if (ss.accessRight() > 0 && "Contents".equals(s) && req.getParameter("c") != null)
     new Attributes(ss, req, res).show();
    else if (ss.accessRight() > 0 && "Attributes".equals(source))
     values(ss, req, new HPage(res.getWriter()));
    else
     enter(ss, hs, req, new HPage(res.getWriter()));
   }
   finally {
    ss.close();
   }
  }
 }

 /**
  * Service objects are cached in the HTTP session as service.<name> and reused; a missing $Service
  * means navigate.
  */
 void enter(Session ss, HttpSession hs, HttpServletRequest req, HPage hp) throws IOException {

  String path = req.getServletPath();
  String serv = req.getParameter("$Service");
  if (serv == null) serv = "navigate";
  Service service = (Service)hs.getValue("service." + serv);
  if (service == null) {
   if (serv.equals("export")) service = new Export(ss);
   else if (serv.equals("import")) service = new Import(ss);
   else if (serv.equals("navigate")) service = new Navigate(ss, path);
   else {
    hp.showString("Unknown service: " + serv);
    return;
   }
   hs.putValue("service." + serv, service);
  }
  if (hs.getValue(serv + ".attempt") == null)
   hs.putValue(serv + ".attempt", Integer.valueOf(0));

  String base = getInitParameter("database");
  if (serv.equals("import")) ss.modifyBase(base);
  else ss.useBase(base);
  // Logs in with an empty user and password; if that grants access the service runs, otherwise the
  // login form is shown.
  ss.login(serv, "", "");
  if (ss.accessRight() > 0)
   service.call(hp);
  else
   new Login(ss, false, path).call(hp);
 }

 void values(Session ss, HttpServletRequest req, HPage hp) throws IOException {

  if ("Help".equals(req.getParameter("$Submit"))) {
   hp.showPage(getServletContext().getRealPath("/savzs/help/help.html"));
   return;
  }
  String content = req.getParameter("$Content");
  String[] key = req.getParameterValues("$Attribute0");
  String[] attrs = req.getParameterValues("$Attribute");
  // Without $Attribute0 the content is the key column; for example, key k with attributes a, b
  // gives names k, a, b.
  if (key == null) key = new String[] {content};
  if (attrs == null) attrs = new String[0];
  String[] names = new String[1 + attrs.length];
  names[0] = key[0];
  System.arraycopy(attrs, 0, names, 1, attrs.length);

  File tmp = File.createTempFile("zserver", ".tab");
  try {
   // The statement only names variables: the content and the names reach it through session
   // variables c and a0, a1 and so on, not spliced into the text.
   StringBuffer sb = new StringBuffer("$pt($file \"");
   sb.append(tmp.getPath().replace(File.separatorChar, '/')).append("\", $c:");
   ss.set("c", content);
   for (int i = 0; i < names.length; ++i) {
    ss.set("a" + i, names[i]);
    sb.append(", $a").append(i);
   }
   ss.z(sb.append(");").toString());
   RandomAccessFile mf = new RandomAccessFile(tmp, "r");
   try {
    hp.showTable(mf, names);
   }
   finally {
    mf.close();
   }
  }
  finally {
   tmp.delete();
  }
 }

}
