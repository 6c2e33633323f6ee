import Sav.Z.ConsolePrinter;
import Sav.Z.Session;

class SessionThreadDemo extends Session implements Runnable
{
  String text;
  public static void main(String[] arg) throws Exception
  {
    // Prepare sessions to start in parallel.
    // Insert data to Resources.
    String text1 = "$base \"Resources\"; Resource:#(File:data1);";
    SessionThreadDemo ss1 = new SessionThreadDemo(text1);
    
    String text2 = "$base \"Resources\"; Resource:#(File:data2);";
    SessionThreadDemo ss2 = new SessionThreadDemo(text2);

    String text3 = "$base \"Resources\"; Resource:#(File:data3);";
    SessionThreadDemo ss3 = new SessionThreadDemo(text3);

    String text4 = "$base \"Resources\"; Resource:#(File:data4);";
    SessionThreadDemo ss4 = new SessionThreadDemo(text4);

    // Print data after insertion.
    String text5 = "= $base \"Resources\"; = Resource:;";
    SessionThreadDemo ss5 = new SessionThreadDemo(text5);
    // Send report to the console.
    ConsolePrinter prt = new ConsolePrinter();
    // Only ss5 is given a console printer.
    ss5.setReportPrinter(prt);

    // ss5 starts together with the inserts, so its first print may show any number of them.
    new Thread(ss1).start();
    new Thread(ss2).start();
    new Thread(ss3).start();
    new Thread(ss4).start();
    new Thread(ss5).start();
    // Wait for data insertion.
    Thread.sleep(10000);
    System.out.println("AFTER SLEEP");
    // The same session runs again after the sleep, now after the inserts have had 10 seconds.
    new Thread(ss5).start();
  }
  /** Create the session and feed it with the text for execution.
   */
  SessionThreadDemo(String text) {
    this.text = text;
  }
  
  public void run() {
    z(text);
  }

}
