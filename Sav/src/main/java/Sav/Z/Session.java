/*
 * Holds one user's work with Z: the current base, the bases opened by name, the multitudes, the
 * printers and status reporters, and the warnings of the last script. Scripts come in through z,
 * analyse or execute, which clear the warnings and the line counter before handing the session to
 * the script. Each Warning constructor calls warn back to record and print its message. The base
 * methods replace db with the base the handler returns and reset access to 0, so login has to come
 * after a base is chosen to set a right against it.
 */
package Sav.Z;

import Sav.Processor.Concept;
import Sav.Processor.PromptAssociation;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A user's session with Z: its bases, multitudes, printers and the
 * warnings of the last script.
 */
public class Session {

    static String[] types = {"", "base", "file", "mul", "procedure", "category"};
    static Hashtable hTypes = new Hashtable();

    static {
        // Index 0 is skipped, so the empty name gets no entry; each other name maps to its negated
        // index, for example "mul" to -3.
        for (int i = 1; i < types.length; i++) {
            hTypes.put(types[i], Integer.valueOf(-i));
        }
    }

    /**
     * While this starting base has no path, database() returns ""; the handler's find treats the
     * name "" as whatever db currently is.
     */
    DataBase db = new DataBase(null, true);
    DataBaseHandler dbh = new DataBaseHandler();
    Commutator comm = new Commutator();
    PromptAssociation spec = new PromptAssociation();
    MulHash mh = new MulHash();
    boolean modify;
    int access;
    Concept cService, cPassword, cUser;
    Printer prtReport;
    Printer prtMessage;
    LineStatus processStatus, dataLineStatus;
    Vector warnings = new Vector();
    Statement current;
    String process;
    int scriptLine;

    public Session() {
        prtReport = prtMessage = new ConsolePrinter();
        try {
            // Every procedure name and the four category words are registered before spec.store(),
            // so they are part of the stored state of the prompt association.
            for (Enumeration en = Procedure.$funIndexes.keys(); en.hasMoreElements();) {
                register((String) en.nextElement(), -Lexis.PROCEDURE);
            }
            String[] categories = {"Content", "Attribute", "User", "Password"};
            for (int i = 0; i < categories.length; i++) {
                register(categories[i], -Lexis.CATEGORY);
            }
            spec.store();
        } catch (IOException exc) {
            // An IOException is only printed, and the constructor still returns a session.
            exc.printStackTrace();
        }
    }

    //a specific word of the given type, as Expression.construeSpecific registers it
    void register(String s, int type) throws IOException {
        // The word and its negative type number become two concepts: the word is linked to the
        // type under connection 61, and the type is linked back to the word under 57.
        Concept word = new Concept(s), c = new Concept(type);
        spec.con(61).con(word);
        spec.setConnect(61, c);
        spec.regain();
        spec.con(57).con(c);
        spec.setConnect(57, word);
        spec.regain();
    }

    static File correctFile(File f) {
        // Only '/' is rewritten, so "a/b.tab" becomes "a\b.tab" where the separator is '\'; other
        // characters are kept.
        return new File(f.getPath().replace('/', File.separatorChar));
    }

    File absoluteFile(File f) {
        return f.getAbsoluteFile();
    }

    //scripts
    public void z(String text) {
        execute(new Script(text));
    }

    public void analyse(Script scr) {
        warnings.clear();
        scriptLine = 0;
        scr.analyse(this);
    }

    public void execute(Script scr) {
        // Unlike analyse, execute also clears current, so curStatement returns null until the
        // script sets a statement.
        warnings.clear();
        current = null;
        scriptLine = 0;
        scr.execute(this);
    }

    /**
     * Warning constructors call this, so a message is stored and printed on prtMessage as soon as
     * it is built.
     */
    void warn(Warning w) {
        warnings.add(w);
        prtMessage.println(w.toString());
    }

    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    public boolean hasErrors() {
        // Only Error instances count here; a Failure is kept in the same list but does not make
        // this true.
        for (int i = 0; i < warnings.size(); i++) {
            if (warnings.get(i) instanceof Error) {
                return true;
            }
        }
        return false;
    }

    public Warning[] warnings() {
        return (Warning[]) warnings.toArray(new Warning[0]);
    }

    public Statement curStatement() {
        return current;
    }

    //multitudes
    public void set(String name, String value) throws IOException {
        mh.set(name, value);
    }

    public String[] get(String name) throws IOException {
        return mh.get(name);
    }

    //bases
    public void modifyBase(String name) throws IOException {
        // With held set to true, closeExecuted leaves the base open after a script; only closeBase
        // or close will close it.
        db = dbh.open(name, true, true, db);
        // Reset so a right granted by login on the previous base does not carry over to the new
        // one.
        access = 0;
    }

    public void useBase(String name) throws IOException {
        db = dbh.open(name, false, true, db);
        access = 0;
    }

    public void closeBase(String name) throws IOException {
        dbh.close(name, db);
    }

    void openModify(String name) throws IOException {
        // With held set to false, a base opened here by a statement is closed by closeExecuted at
        // the end of the script.
        db = dbh.open(name, true, false, db);
        access = 0;
    }

    void openUse(String name) throws IOException {
        db = dbh.open(name, false, false, db);
        access = 0;
    }

    void openNew(String name) throws IOException {
        // The base is deleted before it is reopened for modifying.
        dbh.delete(name, db);
        openModify(name);
    }

    public String database() {
        return db.path == null ? "" : db.path;
    }

    public void close() throws IOException {
        // Closes every base the handler knows, held ones included.
        dbh.closeAll();
    }

    //login
    public void login(String service, String password, String user) throws IOException {
        cService = new Concept(service);
        cPassword = new Concept(password);
        cUser = new Concept(user);
        // The current base is opened before login computes the access right, which accessRight
        // then reports until another base is opened.
        db.open();
        access = db.login(cService, cPassword, cUser);
    }

    public int accessRight() {
        return access;
    }

    public String service() {
        return cService == null ? null : cService.toString();
    }

    //printers and status
    public void setCommutator(Commutator comm) {
        this.comm = comm;
    }

    public Commutator getCommutator() {
        return comm;
    }

    public void setReportPrinter(Printer prt) {
        prtReport = prt;
    }

    public void clearReportPrinter() {
        // Clearing restores a console printer rather than null, so printing always has a target.
        prtReport = new ConsolePrinter();
    }

    public void setMessagePrinter(Printer prt) {
        prtMessage = prt;
    }

    public void clearMessagePrinter() {
        prtMessage = new ConsolePrinter();
    }

    public void setProcessStatus(LineStatus status) {
        processStatus = status;
    }

    public void clearProcessStatus() {
        // Clearing to null is allowed because setProcess checks processStatus for null before
        // using it.
        processStatus = null;
    }

    public void setDataLineStatus(LineStatus status) {
        dataLineStatus = status;
    }

    public void clearDataLineStatus() {
        dataLineStatus = null;
    }

    void setProcess(String s) {
        process = s;
        if (processStatus != null) {
            // The new process name is printed and flushed at once, not held until the next line.
            processStatus.println(s);
            processStatus.flush();
        }
    }

    String getProcess() {
        return process;
    }

    void clearProcess() {
        process = null;
    }

    int getScriptLine() {
        return scriptLine;
    }

    void setScriptLine(int line) {
        scriptLine = line;
    }

    void setDataLine(int line) {
        if (dataLineStatus != null) {
            dataLineStatus.setLine(line);
        }
    }

    void clearDataLine() {
        if (dataLineStatus != null) {
            // Flushes whatever the status reporter still holds once a data pass ends.
            dataLineStatus.flush();
        }
    }
}
