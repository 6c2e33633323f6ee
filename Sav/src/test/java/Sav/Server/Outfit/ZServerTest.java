/*
 * Runs the ZServer servlet inside an embedded Jetty server on a loopback port and drives it over
 * HTTP, checking the HTML it returns. Each test first builds a base with a Z script through base,
 * then calls start with that path. Both get and post go through send, which carries the session
 * cookie from one request to the next. A session listener points Export and Import session
 * attributes at a folder under the temporary folder, so the export and import round trip stays
 * inside it. The last test calls Code and HPage directly, without a server.
 */
package Sav.Server.Outfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.Parser.Code;
import Sav.Z.Session;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZServerTest {

 @Rule public TemporaryFolder dir = new TemporaryFolder();
 Server server;
 /**
  * start sets url to the servlet address with the chosen port; cookie holds the name=value part of
  * the last Set-Cookie, so later requests share one HTTP session.
  */
 String url, cookie;

 // a base under the temporary folder, made by a Z script
 String base(String name, String script) throws Exception {
  String path = new File(dir.getRoot(), name).getPath();
  Session ss = new Session();
  // The script after the $base statement runs against the new base; a warning fails the test here
  // rather than in a later page check.
  ss.z("$base \"" + path + "\" ~;" + script);
  assertFalse(ss.hasWarnings());
  ss.close();
  return path;
 }

 // ZServer on that base; Export and Import get a tab/Common under the temporary folder
 void start(String database) throws Exception {
  // start may be called twice in one test, so a running server is stopped first.
  if (server != null) server.stop();
  final String tab = new File(dir.getRoot(), "tab/Common").getPath();
  // Port 0 lets the system pick a free port; the real port is read back from the connector once
  // the server has started.
  server = new Server(new InetSocketAddress("127.0.0.1", 0));
  // SESSIONS gives the context HTTP sessions, which the cookie handling and the login count rely
  // on.
  ServletContextHandler h = new ServletContextHandler(ServletContextHandler.SESSIONS);
  h.setContextPath("/");
  ServletHolder zs = h.addServlet(ZServer.class, "/servlet/ZServer");
  zs.setInitParameter("database", database);
  // Fires whenever a session attribute is added, so any Export or Import object the servlet stores
  // is given the tab folder.
  h.addEventListener(new HttpSessionAttributeListener() {
   public void attributeAdded(HttpSessionBindingEvent e) {
    if (e.getValue() instanceof Export) ((Export)e.getValue()).setFile(tab);
    if (e.getValue() instanceof Import) ((Import)e.getValue()).setFile(tab);
   }
  });
  server.setHandler(h);
  server.start();
  url = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/servlet/ZServer";
  // A new server has no sessions yet, so the old cookie is dropped.
  cookie = null;
 }

 @After public void stop() throws Exception {
  if (server != null) server.stop();
 }

 String get(String query) throws Exception {
  return send(url + query, null);
 }

 // pairs of names and values, sent as a form
 String post(String... nv) throws Exception {
  StringBuilder sb = new StringBuilder();
  // Needs an even number of arguments; an odd count throws on nv[i + 1]. Example: post("$User",
  // "ann", "$Password", "a b") sends "%24User=ann&%24Password=a+b".
  for (int i = 0; i < nv.length; i += 2)
   sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(nv[i], "UTF-8")).append('=').append(URLEncoder.encode(nv[i + 1], "UTF-8"));
  return send(url, sb.toString());
 }

 String send(String u, String form) throws Exception {
  HttpURLConnection c = (HttpURLConnection)new URL(u).openConnection();
  // Request headers must be set before the connection is made, which happens at the latest when
  // the output stream or a response header is requested.
  if (cookie != null) c.setRequestProperty("Cookie", cookie);
  if (form != null) {
   c.setDoOutput(true);
   try (OutputStream os = c.getOutputStream()) { os.write(form.getBytes(StandardCharsets.UTF_8)); }
  }
  // Reading a header sends the request, so the form has to be written first; only the text before
  // the first ';' is kept, dropping attributes such as Path.
  String set = c.getHeaderField("Set-Cookie");
  if (set != null) cookie = set.split(";")[0];
  // getInputStream throws on an HTTP error status, so a failing page fails the test with an
  // exception instead of returning its text.
  try (InputStream is = c.getInputStream()) { return new String(is.readAllBytes(), StandardCharsets.UTF_8); }
 }

 /**
  * One table User with the attributes Name and Resource and two rows, read by $readTable.
  */
 static final String USERS = "$readTable() <User ; Name ; Resource\n ann1 ; Ann ; data1\n dan ; Daniel ; data3\n>;";

 @Test public void navigateListsTables() throws Exception {
  start(base("Users", USERS));
  String page = get("");
  // The first page is a frameset, and one of its frames loads the Navigation view.
  assertTrue(page, page.contains("<FRAMESET") && page.contains("/servlet/ZServer?s=Navigation"));
  page = get("?s=Navigation");
  assertTrue(page, page.contains("?s=Contents&c=User' TARGET='Attributes'>User</A>"));
 }

 @Test public void attributesAndValues() throws Exception {
  start(base("Users", USERS));
  get("");
  String page = get("?s=Contents&c=User");
  assertTrue(page, page.contains("<OPTION>Name</OPTION>") && page.contains("<OPTION>Resource</OPTION>"));
  // Form fields as the Attributes page would send them, submitted as Values; the reply shows each
  // user key beside its Name in adjacent table cells.
  page = post("$Source", "Attributes", "$Content", "User", "$Attribute0", "User", "$Attribute", "Name", "$Submit", "Values");
  assertTrue(page, page.contains("<TD>ann1</TD>\n  <TD>Ann</TD>") && page.contains("<TD>dan</TD>\n  <TD>Daniel</TD>"));
 }

 @Test public void login() throws Exception {
  // Gives the base a $User ann with a password, so the first page is a login form.
  start(base("Accounts", USERS + "$User:ann($Password:secret);"));
  assertTrue(get("").contains("NAME='$Password'"));
  String page = post("$Source", "Login", "$User", "ann", "$Password", "wrong");
  assertTrue(page, page.contains("Login not correct") && page.contains("NAME='$Password'"));
  // With the first wrong try, this loop makes five more (i = 2 to 6), so the next post is the
  // seventh wrong login in the same session.
  for (int i = 2; i < 7; ++i) post("$Source", "Login", "$User", "ann", "$Password", "wrong");
  page = post("$Source", "Login", "$User", "ann", "$Password", "wrong");
  assertTrue(page, page.contains("Error: Several logins are not correct"));
  // Dropping the cookie starts a new HTTP session, in which the right password is accepted and the
  // navigation lists User.
  cookie = null;
  get("");
  assertTrue(post("$Source", "Login", "$User", "ann", "$Password", "secret").contains("<FRAMESET"));
  assertTrue(get("?s=Navigation").contains(">User</A>"));
 }

 @Test public void exportImport() throws Exception {
  start(base("Users", USERS));
  // The export goes through the session Export object, whose file the listener set to tab/Common.
  String page = get("?$Service=export");
  assertTrue(page, page.contains("Execution successful!"));
  assertTrue(new File(dir.getRoot(), "tab/Common/User.tab").isFile());
  // Restarts on a path no script has made; importing from tab/Common then gives it the User table.
  start(new File(dir.getRoot(), "Copy").getPath());
  page = get("?$Service=import");
  assertTrue(page, page.contains("Execution successful!"));
  get("");
  assertTrue(get("?s=Navigation").contains(">User</A>"));
 }

 @Test public void attributesOfMissingName() throws Exception {
  start(base("Users", USERS));
  get("");
  String page = get("?s=Contents&c=Nobody");
  // A name with no content yields a Z failure message, and the page still ends with its closing
  // HTML tag instead of showing a Java exception.
  assertTrue(page, page.contains("Failure (line 1): $Content:[$mul c]") && page.contains("</HTML>"));
  assertFalse(page, page.contains("Exception"));
 }

 // names are handed to Z as multitudes, so a name with a space is one name
 @Test public void namesWithSpaces() throws Exception {
  start(base("Staff", "$readTable() <Staff member ; Full name\n ann1 ; Ann Lee\n>;"));
  get("");
  // The '+' in the query decodes to a space, so c is "Staff member".
  String page = get("?s=Contents&c=Staff+member");
  assertTrue(page, page.contains("<OPTION>Full name</OPTION>"));
  page = post("$Source", "Attributes", "$Content", "Staff member", "$Attribute0", "Staff member", "$Attribute", "Full name", "$Submit", "Values");
  assertTrue(page, page.contains("<TD>ann1</TD>\n  <TD>Ann Lee</TD>"));
 }

 @Test public void writesHtml() throws Exception {
  // Each of <, " and > becomes a numeric character reference with no closing semicolon.
  assertEquals("&#060a href=&#034x&#034&#062", Code.toHTMLText("<a href=\"x\">"));
  File f = dir.newFile("page.html");
  byte[] text = "<P>Z\u00fcrich</P>".getBytes(StandardCharsets.UTF_8);
  Files.write(f.toPath(), text);
  StringWriter sw = new StringWriter();
  new HPage(new PrintWriter(sw)).showPage(f.getPath());
  // The expected text decodes the UTF-8 bytes in the platform default charset, so this checks that
  // showPage reproduces the file as read in that charset, whatever it is.
  assertEquals(new String(text, Charset.defaultCharset()), sw.toString());
 }

}
