/*
 * Service labelled import that runs a one-statement script naming a file, "tab/Common" unless
 * setFile changes it first. call echoes the database, service and script, then attaches HTML
 * writers for process status, data lines and messages. It runs the script, detaches the writers
 * again and reports success or failure. Then it closes the page and the session.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

public class Import implements Service {

 Session ss;
 String file;

 public Import(Session session){
  ss = session;
  file = "tab/Common";
 }

 public void setFile(String file) {

  this.file = file;
 }

 public String getFile() {

  return file;
 }


 public void call(HPage hp) throws IOException {

  hp.setTitle("Import");
  hp.open();

  PrintWriter pw = hp.writer();
  pw.println("DATABASE: " + ss.database());
  pw.println("<BR />");
  pw.println("SERVICE: import");
  pw.println("<BR />");
  pw.println("SCRIPT:");
  pw.println("<BR />");

  // The file name goes between double quotes inside the script, so setFile must come before call.
  String script = "$rt($file \"" + file + "\");";
  pw.println(script);
  pw.println("<BR />");
  pw.println("<BR />");

  HStatus progr = new HStatus(pw);
  // Data-line progress is logged with an interval of 1000.
  HLineStatus lineStat = new HLineStatus(pw, 1000);
  HPrinter mp = new HPrinter(pw);
  ss.setProcessStatus(progr);
  ss.setDataLineStatus(lineStat);
  ss.setMessagePrinter(mp);
  ss.z(script);
  ss.clearProcessStatus();
  ss.clearDataLineStatus();
  ss.clearMessagePrinter();

  // Success needs both no errors and no current statement left in the session.
  if (!ss.hasErrors() && ss.curStatement() == null)
   pw.println("Execution successful!");
  else
   pw.println("Execution unsuccessful!");


  hp.close();
  ss.close();
 }


}
