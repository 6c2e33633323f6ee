/*
 * Holds a script's source text and splits it into Statement objects, each parsed against a Session
 * while the session's script line follows the current line. Execution reuses the analysis when
 * isAnalyzed allows, runs statements in order until the session's communication is switched off,
 * and records errors and failures in flags. correct rebuilds the text from the parsed statements.
 */
package Sav.Z;

import Sav.Parser.Fielder;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;

import java.io.IOException;

public class Script implements Lexis
	{String text;
	Session ss;
	PList stmList;
	boolean isAnalyzed;
	boolean ssModify;
	boolean modify;
	int modifyCount;
	boolean hasError;
	boolean hasFailure;

	public Script(String script)
		{text = script;
		stmList = new PList();}

	synchronized void analyse(Session session)
		{ss = session;
		ssModify = session.db.isModifiable();
		session.setProcess("Analyzing ...");
		stmList = new PList();
		hasError = false;
		int end = text.length();
		int in = 0;
		// The session line is saved here and put back at the end, so nested scripts report lines
		// relative to their caller.
		int firstLine = session.getScriptLine();
		int line = firstLine + 1;
		session.setScriptLine(line);
		modifyCount = 0;
		modify = false;
		try
			{int pass = Fielder.passSpace(text, in, end);
			while(true)
			{for(; in < pass; in++)
			if(text.charAt(in) == '\n')
			line++;
			session.setScriptLine(line);
			if(in == end)
			break;
			Statement statement = new Statement(line, text, in);
			statement.scr = this;
			stmList.add(statement);
			statement.analyse(session);
			hasError |= statement.hasErrors();
			// modifyCount is reset to zero above, so any modifying statement sets modify.
			if(statement.modify && modifyCount == 0)
			modify = true;
			pass = Fielder.passSpace(text, statement.nextPos(), end);}}
		catch(ZException ze)
			{hasError = true;}
		catch(Exception e)
			{e.printStackTrace();
			hasError = true;
			new Error(session, e, line, in);}
		session.setScriptLine(firstLine);
		session.clearProcess();
		isAnalyzed = true;}

	boolean isAnalyzed(Session session)
		{return (isAnalyzed &&
			ss == session &&
			(!modify ||
			ssModify == session.db.isModifiable()));}

	synchronized void execute(Session session)
		{hasFailure = false;
		Statement st = null;
		Statement firstStm = null;
		// Analysis runs only when needed, and nothing executes if it found errors or no
		// statements.
		if(!isAnalyzed(session))
		analyse(session);
		if(!hasStatements())
		return;
		if(hasErrors())
		return;
		int firstStmLine = session.getScriptLine();
		int sLine = firstStmLine + 1;
		session.setScriptLine(sLine);
		Long1 memory = null;
		try
			{session.setProcess("Executing ...");
			memory = Memory.init();
			// Statements run in order, and the loop stops early once the session's communication
			// is off.
			for(firstStm = st = (Statement)stmList.getFirst(); st != null && !session.comm.isOff(); st = (Statement)stmList.getNext())
			{sLine = st.getLineNumber();
			session.setScriptLine(sLine);
			st.execute(session);
			hasFailure |= st.hasFailures();
			// Memory use is checked against the database after each statement.
			Memory.control(memory, session.db.base);}}
		catch(ZException ze)
			{hasFailure = true;}
		catch(Exception e)
			{e.printStackTrace();
			hasFailure = true;
			new Failure(session, e, sLine, st.expressBegin());}
		// closeExecuted is attempted even after a failure above, and its own failure is reported
		// at the first statement's line.
		try
			{session.dbh.closeExecuted();}
		catch(IOException io)
			{io.printStackTrace();
			hasFailure = true;
			new Failure(session, io, firstStmLine, firstStm.expressBegin());}
		session.clearProcess();}

	public String getText()
		{return text;}

	public Statement[] statements()
		{if(!isAnalyzed)
		return null;
		int dim = stmList.size();
		Statement s[] = new Statement[dim];
		Statement st = (Statement)stmList.getFirst();
		int i = 0;
		while(i < dim)
		{s[i++] = st;
		st = (Statement)stmList.getNext();}
		return s;}

	public boolean hasStatements()
		{return !stmList.isEmpty();}

	public int countStatements()
		{return stmList.size();}

	public boolean hasWarnings()
		{return hasErrors() || hasFailures();}

	public boolean hasErrors()
		{return hasError;}

	public boolean hasFailures()
		{return hasFailure;}

	/**
	 * Each statement's right expression is followed by "; <?>" when empty, "; <!>" when erroneous,
	 * or ";", one per line.
	 */
	String correct()
		{if(!isAnalyzed)
		return null;
		Statement s[] = statements();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < s.length; i++)
		{String st = s[i].rightExpression();
		sb.append(st);
		if(st.length() == 0)
		sb.append("; <?>");
		else
		if(s[i].hasErrors())
		sb.append("; <!>");
		else
		sb.append(';');
		sb.append(System.getProperty("line.separator"));}
		return sb.toString();}
	}
