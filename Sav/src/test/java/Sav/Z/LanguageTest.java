/*
 * Runs Z scripts through one Session per test and compares what they print with exact expected
 * text. The Lines printers collect report and message output in two buffers. z clears both before
 * each script, so every check sees only that script's output, while hasWarnings and hasErrors are
 * read from the session afterwards. Most tests start from describe, which opens a fresh base in
 * the temporary folder and states two users. The tests then cover queries, print layouts, tables,
 * base modes, multitudes, removal, set operators, logins and error messages.
 */
package Sav.Z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statements and procedures of Z, run through Session.z on bases in a temporary folder.
 */
public class LanguageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test gets its own session and no variables
     * carry over.
     */
    Session ss = new Session();
    StringBuffer report = new StringBuffer(), messages = new StringBuffer();

    static class Lines extends Printer {
        StringBuffer sb;

        Lines(StringBuffer sb) {
            this.sb = sb;
        }

        /**
         * Each println call adds its text and a newline to sb.
         */
        public void println(String s) {
            sb.append(s).append('\n');
        }
    }

    /**
     * Runs before each test, so both printers are in place before the first script.
     */
    @Before
    public void printers() {
        ss.setReportPrinter(new Lines(report));
        ss.setMessagePrinter(new Lines(messages));
    }

    String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    String z(String script) {
        // Clearing first makes the returned report and the messages buffer hold only this script's
        // output.
        report.setLength(0);
        messages.setLength(0);
        ss.z(script);
        return report.toString();
    }

    void describe() {
        // Opens base T with ~, then describes ann1 with a name and two resources and dan with only
        // a name.
        z("$base \"" + path("T") + "\" ~; User:ann1(Name:Ann, Resource:{data1, data2}); User:dan(Name:Daniel);");
    }

    @Test
    public void describesAndQueries() {
        describe();
        assertEquals("User:ann1\nUser:dan\n", z("$pl(User:)"));
        // Prints only the key dan, without the User: prefix the previous query shows.
        assertEquals("dan\n", z("$pl(=User/(Name:Daniel))"));
        assertEquals("User:ann1\n", z("$p(User:(Resource:data2))"));
        assertEquals("data1, data2\n", z("$p(Resource/(User:ann1():))"));
        // Data:# is described with the first number, so Data/ gives #1.
        assertEquals("#1\n", z("Data:#; $pl(Data/)"));
        assertFalse(ss.hasWarnings());
    }

    @Test
    public void printsInTheLayoutsOfTheProcedures() {
        describe();
        assertEquals("Name:{\n       Ann,\n       Daniel\n     },\nResource:{\n           data1,\n           data2\n"
                + "         },\nUser:{\n       ann1,\n       dan\n     };\n", z("$pc()"));
        assertEquals("User:{\n       ann1( Name:Ann,\n             Resource:{\n                        data1,\n"
                + "                        data2\n                      }\n           ),\n       dan( Name:Daniel\n"
                + "          )\n     };\n", z("$pr(User:)"));
        String tree = "User:{\n       ann1,\n       dan\n     };\n";
        assertEquals(tree, z("$pe(User:)"));
        assertEquals(tree, z("= User:"));
        assertEquals("ann1, dan\n", z("$p(User/)"));
        // $pt prints a header row of attribute names and one row per user; dan has no Resource, so
        // his row ends in an empty field after "; ".
        assertEquals("User; Name; Resource\nann1; Ann; data1, data2\ndan; Daniel; \n", z("$pt()"));
        // $ptr prints the same rows without the header.
        assertEquals("ann1; Ann; data1, data2\ndan; Daniel; \n", z("$ptr()"));
        assertEquals("Name:Ann,\nName:Daniel;\n", z("$pr(Name:Ann, Name:Daniel)"));
        // A two-level description; $pc prints Cat:Kitten as a single entry under Animal.
        z("Animal:Cat:Kitten; Animal:Dog;");
        assertEquals("Animal:{\n         Cat:Kitten,\n         Dog\n       };\n", z("$pc(Animal:)"));
    }

    @Test
    public void readsAndWritesTables() throws Exception {
        z("$base \"" + path("U") + "\" ~; $rt() <User ; Name ; Resource\n ann1 ; Ann ; data1, data2\n dan ; Daniel\n>;");
        String table = z("$pt()");
        assertEquals("User; Name; Resource\nann1; Ann; data1, data2\ndan; Daniel; \n", table);
        // $file names a folder, and the table is written there as User.tab with the same text $pt
        // prints.
        z("$pt($file \"" + path("tab") + "\")");
        assertEquals(table, new String(Files.readAllBytes(new File(path("tab"), "User.tab").toPath())));
        // Reading that folder into a new base V gives back the same table.
        z("$base \"" + path("V") + "\" ~; $rt($file \"" + path("tab") + "\")");
        assertEquals(table, z("$pt()"));
        // #2, #1 takes the columns in the order of those numbers, so Name comes before User.
        z("$base \"" + path("W") + "\" ~; $rt(#2, #1) <User ; Name\n ann1 ; Ann\n>;");
        assertEquals("Name; User\nAnn; ann1\n", z("$pt()"));
        // A trailing ';' on a row is accepted, and the row still gives ann1 the Name Ann.
        z("$base \"" + path("X") + "\" ~; $rt() <User ; Name\n ann1 ; Ann;\n>;");
        assertEquals("ann1\n", z("$pl(=User/(Name:Ann))"));
    }

    @Test
    public void opensUsesAndClosesBases() throws Exception {
        describe();
        String t = "\"" + path("T") + "\"";
        // The = form opens the base without modification, so describing Data:# fails with a
        // message and a warning, and curStatement is still set afterwards.
        z("= $base " + t + "; Data:#;");
        assertTrue(messages.toString().contains("Non-modifiable file"));
        assertTrue(ss.hasWarnings() && ss.curStatement() != null);
        z("~ $base " + t + "; $base " + t + " =; $pl(Data:)");
        assertTrue(ss.hasWarnings());
        // Opening with ~ starts the base empty: afterwards only x is listed, with none of the
        // described users.
        z("$base " + t + " ~; x;");
        assertEquals("x\n", z("$pl(*)"));
        ss.closeBase(path("T"));
        // After useBase the base cannot be modified, so this first y is refused; after modifyBase
        // the second y is stored.
        ss.useBase(path("T"));
        z("y;");
        assertTrue(messages.toString().contains("Non-modifiable file"));
        ss.modifyBase(path("T"));
        z("y;");
        assertEquals("x\ny\n", z("$pl(*)"));
        ss.closeBase(path("T"));
    }

    @Test
    public void keepsMultitudes() throws Exception {
        describe();
        // $m takes both users, then ann1 is taken out, leaving dan.
        assertEquals("User:dan\n", z("$mul m ~; $m = User:; $m ~ User:ann1; $pl($m)"));
        // set hands a Java value to the script variable n, and get reads the multitude r back as a
        // string array.
        ss.set("n", "Ann");
        z("$mul r ~; $r = =User/(Name:$n);");
        assertArrayEquals(new String[] {"ann1"}, ss.get("r"));
        assertEquals("User:ann1\n", z("$pl(User:$r)"));
    }

    @Test
    public void removes() {
        describe();
        // Removes ann1's Name but keeps its resources; removing () from dan leaves dan without
        // attributes.
        z("User:ann1 ~ (Name:Ann); User:dan ~ ();");
        assertEquals("User:{\n       ann1( Resource:{\n                        data1,\n                        data2\n"
                + "                      }\n           ),\n       dan\n     };\n", z("$pr(User:)"));
        z("ann1; User ~ :ann1; Resource ~; x = y; x ~ y;");
        // Resource: prints as an empty line, and the script before left a failure message naming
        // Resource.
        assertEquals("ann1\nx\ny\n\n", z("$pl(ann1, x, y, Resource:)"));
        assertTrue(messages.toString().contains("Failure (line 1): Resource"));
        // x ~ y on its own gives an Unknown schema message, and User: still holds only dan.
        z("x ~ y");
        assertTrue(messages.toString().contains("Unknown schema"));
        assertEquals("User:dan\n", z("$pl(User:)"));
    }

    @Test
    public void combinesSets() {
        describe();
        z("ann1;");
        assertEquals("Name:Ann\nName:Daniel\n", z("$pl({Name:Ann, Name:Daniel})"));
        assertEquals("Name:Ann\n", z("$pl(Name:Ann = Name:{Ann, Daniel})"));
        assertEquals("Name:Daniel\n", z("$pl(Name:{Ann, Daniel} ~ Name:Ann)"));
        assertEquals("Resource:data1\nResource:data2\n", z("$pl(Resource:data1^data2)"));
        // * lists every name in the base, including $Attribute and $Content and ann1, which was
        // stated on its own above.
        assertEquals("$Attribute\n$Content\nName\nResource\nUser\nann1\n", z("$pl(*)"));
        assertEquals("Resource\n", z("$pl(Res*)"));
        assertEquals("User\nUser:ann1\nUser:dan\n", z("$pl(\\User:)"));
        assertEquals("User:ann1\nUser:dan\n", z("$pl(|User:)"));
        assertEquals("User\n", z("$pl(User:\\User)"));
        assertEquals("ann1\n", z("$pl(User:|ann1)"));
        assertEquals("Ann\nDaniel\n", z("$pl(Name/)"));
        assertEquals("Name\n", z("$pl(/Name)"));
        assertEquals("ann1\ndan\n", z("$pl(User/$Content/)"));
        assertFalse(ss.hasWarnings());
    }

    @Test
    public void logsIn() {
        String a = "$base \"" + path("A") + "\"";
        z(a + " ~; $User:ann($Password:secret); Data:#;");
        // Reopening base A without a login is rejected, so the query prints nothing.
        assertEquals("", z(a + "; $pl(Data:)"));
        assertTrue(messages.toString().contains("Rejected login"));
        assertEquals("", z("$login(\"svc\", \"bad\", \"ann\"); $pl(Data:)"));
        assertEquals("", z("$login(\"svc\", \"secret\", \"ann\", \"x\"); $pl(Data:)"));
        // A fourth argument is refused as surplus, so no login happens and nothing is printed.
        assertTrue(messages.toString().startsWith("Error (line 1): Surplus expressions"));
        // Only the three-argument call with the right password logs ann in; the Data:# stated
        // earlier is then visible as #1.
        assertEquals("Data:#1\n", z("$login(\"svc\", \"secret\", \"ann\"); $pl(Data:)"));
    }

    @Test
    public void reportsMistakes() {
        describe();
        String[][] cases = {
            {"$pl(x(a:b)", "Error (line 1): Unclosed '('"},
            {"$p($, x)", "Error (line 1): Unrecognized '$' specification"},
            {"\n$pl(\"a\" b)", "Error (line 2): Missing copula"},
            {"$rt(x) <K ; A\n k ; v\n>", "Error (line 1): Unrecognized attribute number"},
            {"$rt(#3) <K ; A\n k ; v\n>", "Error (line 1): Non-existent attribute number #3"},
            {"$rt(#0) <K ; A\n k ; v\n>", "Error (line 1): Non-existent attribute number #0"},
            {"$rt($file \"" + path("none") + "\")", "Failure (line 1): Non-existent file"},
        };
        // In each case the report is empty and the first message starts with the expected text.
        // hasErrors is true after Error cases and false after Failure cases, even after earlier
        // errors, so it reflects only the latest script.
        for (int i = 0; i < cases.length; i++) {
            assertEquals("", z(cases[i][0]));
            assertTrue(messages.toString(), messages.toString().startsWith(cases[i][1]));
            assertEquals(cases[i][1].startsWith("Error"), ss.hasErrors());
        }
    }
}
