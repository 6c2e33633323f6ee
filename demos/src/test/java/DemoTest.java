/*
 * Runs each demo class in a separate Java process and compares its standard output with fixed
 * text. The child's class path holds the demos and the Sav code, and its working folder is the
 * temporary folder. The commutator check matches each output line to a session and a number, not
 * to a fixed order of lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Sav.Z.Session;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each demo started by its main, in a temporary working folder where it makes its bases.
 */
public class DemoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Path of the folder or archive a class was loaded from, used to build the child's class path.
     */
    static String location(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    String run(String demo) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                location(ScriptDemo.class) + File.pathSeparator + location(Session.class), demo)
                .directory(tmp.getRoot()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Output is read to its end before waitFor, so the child cannot block on a full pipe;
        // error output is discarded, so it cannot fill a pipe either.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void scriptDemo() throws Exception {
        assertEquals("1: Name: Ann, User: ann1\n2: Name: Daniel, User: dan\n", run("ScriptDemo"));
    }

    @Test
    public void sessionMultiDBDemo() throws Exception {
        assertEquals("OWNER AND USER\nann1\n", run("SessionMultiDBDemo"));
    }

    @Test
    public void sessionThreadDemo() throws Exception {
        String out = run("SessionThreadDemo");
        assertTrue(out, out.endsWith("AFTER SLEEP\nResource:{\n           #1,\n           #2,\n           #3,\n"
                + "           #4\n         };\n"));
    }

    @Test
    public void commutatorDemo() throws Exception {
        String[] lines = run("CommutatorDemo").split("\n");
        int[] last = new int[5];
        for (String line : lines) {
            Matcher m = Pattern.compile("Session (\\d): Data:#(\\d+)").matcher(line);
            assertTrue(line, m.matches());
            // The session digit indexes last, so it must be 0 to 4; each session's numbers must
            // rise by one from #1, however the sessions interleave.
            assertEquals(++last[Integer.parseInt(m.group(1))], Integer.parseInt(m.group(2)));
        }
        assertEquals(1000, lines.length);
    }
}
