import Sav.Z.Commutator;
import Sav.Z.ConsolePrinter;
import Sav.Z.Session;

import java.io.IOException;

class CommutatorDemo extends Session implements Runnable
{
  String text;
  int number;
  public static void main(String[] arg) throws Exception
  {
    // Prepare database for the demonstration.
    Session session = new Session();
    session.modifyBase("Data");
    session.z("$base ~");
    for(int i = 0; i < 200; i++)
      session.z("Data:#");
    // The base is closed before the threads start, so each session opens it itself from its own
    // text.
    session.closeBase("Data");
    // Prepare sessions to start in parallel.
    String text = 
      "= $base Data;\n" +
      "$printLine(Data:);\n";
    // Create a commutator.
    Commutator comm = new Commutator();
    // Create 5 Sessions
    for(int i = 0; i < 5; i++) {
      // All five sessions share one commutator.
      CommutatorDemo ss = new CommutatorDemo(text, i);
      ss.setCommutator(comm);
      new Thread(ss).start();
    }
    // Wait for the end of sessions.
    Thread.sleep(4000);
    // Sessions get a fixed 4000 ms rather than a join before the shared commutator is switched
    // off.
    comm.setOff(true);
  }
  /** Create the session and feed it with the text for execution.
   */
  CommutatorDemo(String text, int number) throws IOException {
    this.text = text;
    this.number = number;
    // Set message printer starting with the session number.
    MyPrinter prt = new MyPrinter("Session " + number + ": ");
    setReportPrinter(prt);
  }
  public void run() {
    z(text);
  }

  public class MyPrinter extends ConsolePrinter {
    String info;
    MyPrinter(String info) { this.info = info; }
    public void println(String s)
    {
      // The session number prefix keeps the interleaved output of parallel threads apart.
      super.println(info + s);
    }
  }
}
