/*
 * Loads a two-row user table into a base named Users, then analyses one lookup script once and
 * executes it for each name, reading the user variable after every run.
 */
import Sav.Z.Script;
import Sav.Z.Session;

import java.io.IOException;

public class ScriptDemo
{
  public static void main(String[] arg) throws IOException {
    Session ss = new Session();
    String usersData =
      "$base Users ~;" +
      "$readTable() <User  ; Name   ; Resource     \n" +
      "ann1  ; Ann    ; data1, data2 \n"+
      "dan   ; Daniel ; data1, data3 \n" +
      ">;";
    ss.z(usersData);
    // Stop if loading the data produced warnings.
    if(ss.hasWarnings()) 
      return; 
    String[] names = {"Ann", "Daniel"};
    String text =
      "$mul user ~;" +
      "$user = =User/(Name:$name);";
    Script scr = new Script(text);
    // Analyse the script before execution.
    ss.analyse(scr);
    if(scr.hasErrors())
      return; 
    ss.useBase("Users");
    for(int i = 0; i < names.length; i++) {
      // Rebinding name before each execute lets the same analysed script look up a different row;
      // only the first element of user is printed.
      ss.set("name", names[i]);
      ss.execute(scr);
      String[] users = ss.get("user");
      System.out.println(
          (i+1) + ": Name: " + names[i] + ", " 
        + "User: " + users[0]);
    }
    ss.closeBase("Users");
  }
}
