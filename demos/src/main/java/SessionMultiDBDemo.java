import Sav.Z.Session;

import java.io.IOException;

/** This demo shows how one Session can operate with many Databases 
 * in one query.
 */
public class SessionMultiDBDemo
{
  public static void main(String[] arg) throws IOException {
    // Set data for Users.
    String userData = 
    		"$base \"Users\";"
      + "$readTable() <User  ; Name   ; Resource     \n"
      + "ann1  ; Ann    ; data1, data2 \n"
      + "dan   ; Daniel ; data1, data3 \n"
      + ">;";
    // Set data for Owners.
    String ownerData = 
    		"$base \"Owners\";"
      + "$readTable() <Owner  ; Name ; Resource \n"
      + "ann1   ; Ann  ; data1    \n"
      + ">;";
    Session ss = new Session();
    ss.z(userData);
    // Both bases are loaded through the same session before the query that uses them.
    ss.z(ownerData);
    // Get users from Owners.
    String text =
        "= $base \"Owners\";"
      + "$mul owner ~;$owner = =Owner/;"
      + "= $base \"Users\";"
      + "$mul user ~;$user = =User/$owner;";
    // The owners found in Owners select the users in Users within this one text.
    ss.z(text);
    String[] users = ss.get("user");
    System.out.println("OWNER AND USER");
    // If no user matches, only the header is printed.
    for(int i = 0; i < users.length; i++) {
      System.out.println(users[i]);
    }
  }
}
