/*
 * Implements built-in output procedures, table reading and login for statements, each picked by
 * its name or short alias. A Procedure is built from a call expression, construe() checks the
 * arguments and sorts them into a target file, a table expression, a key attribute and an
 * attribute list, and execute() then runs the selected routine against the session's data base.
 * Output is gathered in the shared buffer sb and written one line at a time by printLine through
 * prt, which is either the session report printer or a WPrinter on a file opened in execute1. The
 * tree printers walk associations with matched con/uncon pairs on base, recursing into nested
 * levels and stopping early once the session's comm flag is off. After each run execute puts the
 * file targets back to the values set by construe and closes any open writer.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

class Procedure implements Lexis{
	/**
	 * Procedure indexes; their order matters because construe compares them with "<": indexes
	 * below I_printTable take a plain attribute list, and those below I_readTable construe a
	 * leading specification as DESCRIPTIVE.
	 */
	static final int I_print=1,
		I_printLine=2,
		I_printClass=3,
		I_printRelation=4,
		I_printEquality=5,
		I_printTable=6,
		I_printTableRow=7,
		I_readTable=8,
		I_login=9;
	/**
	 * Maps each procedure name and its short alias to one index; both constructors unbox the
	 * lookup result directly, so the name must be a registered key.
	 */
	static final Hashtable $funIndexes=new Hashtable();
	static {
		$funIndexes.put("print",new Integer(I_print));
		$funIndexes.put("p",new Integer(I_print));
		$funIndexes.put("printLine",new Integer(I_printLine));
		$funIndexes.put("pl",new Integer(I_printLine));
		$funIndexes.put("printClass",new Integer(I_printClass));
		$funIndexes.put("pc",new Integer(I_printClass));
		$funIndexes.put("printRelation",new Integer(I_printRelation));
		$funIndexes.put("pr",new Integer(I_printRelation));
		$funIndexes.put("printEquality",new Integer(I_printEquality));
		$funIndexes.put("pe",new Integer(I_printEquality));
		$funIndexes.put("printTable1",new Integer(I_printTable));
		$funIndexes.put("pt",new Integer(I_printTable));
		$funIndexes.put("printTableRow",new Integer(I_printTableRow));
		$funIndexes.put("ptr",new Integer(I_printTableRow));
		$funIndexes.put("readTable",new Integer(I_readTable));
		$funIndexes.put("rt",new Integer(I_readTable));
		$funIndexes.put("login",new Integer(I_login));
		$funIndexes.put("l",new Integer(I_login));
		}
	/**
	 * Enumerates every registered key, aliases included, so both "print" and "p" appear.
	 */
	static Enumeration getNames(){return $funIndexes.keys();}
	Session ss;
	DataBase db;
	/**
	 * Root association of the data base, fetched in execute; the printing routines move through it
	 * with con/uncon and must leave it where they found it.
	 */
	Association base;
	/**
	 * fData0 and file0 hold the targets set by construe; fData and file are the current ones,
	 * replaced per table in directory mode and restored by execute.
	 */
	File fData0;
	File fData;
	File file0;
	File file;
	/**
	 * expr is the call itself, expr0 the table expression and eAttr0 the key attribute expression
	 * of a table procedure.
	 */
	Expression expr,expr0,eAttr0;
	PList attrList;
	String name;
	int index;
	/**
	 * Separates table fields and is always followed by one space in the output.
	 */
	String delimiter=";";

	/**
	 * Number of the next data line reported to the session by printLine; restarts at 1 for each
	 * file in directory mode.
	 */
	int iLine;
	/**
	 * When true, print(Association) wraps results of more than one concept in braces and
	 * printRelation1 prints relations for every node.
	 */
	boolean equality;
	PrintWriter pw;
	Printer prt;
	StringBuffer sb;
	/**
	 * specific is set while an argument's own tree is printed, so the SPECIFIC skip in printClass1
	 * and printRelation1 is not applied; simpleTables takes columns from $Content instead of the
	 * schema; isDir means one file per table.
	 */
	boolean specific,simpleTables,isDir;
	/**
	 * Key concept, column attributes and column count of the table being printed, filled by
	 * printTable2 and read by printTable3.
	 */
	Concept cAttr0,cAttr1[];
	int colNum1;

/**
 * Builds the procedure from a call written with its name; the arguments stay in e.list until
 * construe sorts them.
 */
Procedure(Expression e){
	ss=e.stm.ss;
	name=e.cnc.toString();
	index=((Integer)$funIndexes.get(name)).intValue();
	expr=e;
	attrList=new PList();
	}

/**
 * Builds a call named s around the single expression e, which becomes the only attribute; login
 * gets no attribute from e.
 */
Procedure(String s,Expression e){
	name=s;
	index=((Integer)$funIndexes.get(s)).intValue();
	attrList=new PList();
	expr=new Expression(e.stm,e.begin,index);
	ss=expr.stm.ss;
	expr.cnc=new Concept(s);
	if(index!=I_login)
		attrList.add(e);
	}
/**
 * Checks the argument expressions and sorts them into the target file,
 * the table expression, the key attribute and the attribute list.
 */
void construe()throws IOException{
	Expression e;
	// Starts as DELIVERED and switches to CONJUNCTIVE once the key attribute has been taken.
	int feature=DELIVERED;
	if(index==I_readTable)
		expr.stm.modify=true;
	e=(Expression)expr.list.getFirst();
	// a single empty argument means no arguments at all
	if(e.index==NONE&&!expr.list.hasNext())
		e=(Expression)expr.list.getNext();
	else{
		// Otherwise every empty argument is reported and removed, then scanning restarts from the
		// first remaining one.
		for(;e!=null;e=(Expression)expr.list.getNext())
			if(e.index==NONE){
				e.warnErr0("Missing expression");
				expr.list.remove();
				}
		e=(Expression)expr.list.getFirst();
		}
	if(index==I_login)
		for(int i=0;e!=null;e=(Expression)expr.list.getNext()){
			if(i>2){
				e.warnErr0("Surplus expressions");
				for(;e!=null;e=(Expression)expr.list.getNext())
					expr.list.remove();
				return;
				}
			// A SPACE expression holding one element is passed to affect with that element before
			// the STRING check.
			if(e.list.hasOne()&&e.index==SPACE)
				e.affect((Expression)e.list.getFirst());
			if(e.index==STRING){
				i++;
				e.construeString();
				attrList.add(e);
				}
			else{
				e.warnErr0("Non-string expression");
				expr.list.remove();
				}
			}
	else{
		// A leading specification that yields a FILE sets the output target, corrected and made
		// absolute against the session.
		if(e!=null&&e.index==SPECIFICATION){
			if(index<I_readTable){
				e.construeSpecific(null,feature|DESCRIPTIVE);
				}
			else
				e.construeSpecific(null,feature);
			if(e.index==FILE){
				fData0=e.file;
				fData=fData0;
				if(fData!=null){
					file0=Session.correctFile(fData);
					file0=ss.absoluteFile(file0);
					file=file0;
					}
				e=(Expression)expr.list.getNext();
				}
			}
		// print through printEquality: every remaining non-empty argument becomes an attribute.
		if(index<I_printTable){
			for(;e!=null;e=(Expression)expr.list.getNext()){
				e.construe(null,feature);
				if(e.index==NONE)
					expr.list.remove();
				else
					attrList.add(e);
				}
			}
		else if(index==I_printTable||index==I_printTableRow){
			// Table printing: an empty table expression turns the whole call to NONE; the next
			// non-empty argument is the key attribute and the rest are columns.
			if(e!=null){
				e.construe(null,feature);
				if(e.index==NONE){
					expr.index=NONE;
					return;
					}
				expr0=e;
				e=(Expression)expr.list.getNext();
				}
			boolean first=true;
			for(;e!=null;e=(Expression)expr.list.getNext()){
				e.construe(null,feature);
				if(e.index==NONE)
					expr.list.remove();
				else if(first){
					first=false;
					eAttr0=e;
					feature=CONJUNCTIVE;
					}
				else
					attrList.add(e);
				}
			}
		else{
			// readTable: only NUMBER arguments are kept; those without a concept get consecutive
			// numbers, so three bare numbers get 1, 2 and 3, and the first kept one is the key.
			boolean first=true;
			int tCount=0;
			for(;e!=null;e=(Expression)expr.list.getNext()){
				e.construe(null,feature);
				if(e.index==NONE)
					expr.list.remove();
				else if(e.index!=NUMBER){
					e.warnErr0("Unrecognized attribute number");
					expr.list.remove();
					}
				else{
					if(e.cnc==null)
						e.cnc=new Concept(++tCount);
					if(first){
						first=false;
						eAttr0=e;
						feature=CONJUNCTIVE;
						}
					else
						attrList.add(e);
					}
				}
			// Without a target file the table is analysed already at construe time.
			Table t=new Table(this);
			if(file==null)
				t.analyse();
			}
		}
	}

/**
 * Always returns false on success; a ZException is rethrown unchanged, while any other exception
 * is printed, reported as a Failure and rethrown wrapped in a ZException, in both cases only after
 * the cleanup below.
 */
boolean execute()throws ZException{
	db=ss.db;
	base=db.getBase();
	Exception ex=null;
	try{
		execute1();
		}
	catch(ZException ze){
		ex=ze;
		}
	catch(Exception e){
		e.printStackTrace();
		ss.clearDataLine();
		expr.freeInnerExpression();
		new Failure(e,expr.stm,expr.begin);
		ex=new ZException(e.toString());
		}
	// Undoes the per-table targets of directory mode and closes the writer so buffered output
	// reaches the file.
	fData=fData0;
	file=file0;
	if(pw!=null){
		pw.close();
		}
	if(ex!=null)
		throw (ZException)ex;
	ss.clearDataLine();
	return false;
	}

void execute1()throws IOException{
	if(index==I_readTable){
		new Table(this).execute();
		return;
		}
	// Without a file the session report printer is used.
	if(file==null)
		prt=expr.stm.ss.prtReport;
	// a table target without extension is a directory with one file per table
	else if(file.getName().indexOf('.')<0&&(index==I_printTable||index==I_printTableRow)){
		file.mkdirs();
		isDir=true;
		}
	else{
		// Parent directories are created first, then the file is opened with a 64 KiB buffer.
		String parent=file.getParent();
		if(parent!=null)
			new File(parent).mkdirs();
		FileWriter fw=new FileWriter(file);
		pw=new PrintWriter(new BufferedWriter(fw,0x10000));
		prt=new WPrinter(pw);
		}
	sb=new StringBuffer();
	iLine=1;
	switch(index){
		case I_print:print(false);break;
		case I_printLine:print(true);break;
		case I_printClass:printClass();break;
		case I_printRelation:printRelation();break;
		case I_printEquality:printEquality();break;
		case I_printTable:printTable(true);break;
		case I_printTableRow:printTable(false);break;
		case I_login:login();break;
		}
	}

/**
 * Strings are printed without their first and last characters; other arguments are executed and
 * their instances printed. printLine with no arguments still prints one empty line, while print
 * with none prints nothing.
 */
void print(boolean ln)throws IOException{
	Long1 memo=Memory.init();
	boolean first=true;
	for(Expression e=(Expression)attrList.getFirst();e!=null;e=(Expression)attrList.getNext()){
		if(first)
			first=false;
		else if(ln)
			printLine();
		if(e.index==STRING)
			sb.append(e.text.substring(e.begin+1,e.end-1));
		else if(e.execute(null)&&e.deriveInstance(true)){
			print(e.ass,ln);
			e.ass=null;
			Memory.control(memo,base);
			}
		}
	if(!(first&&!ln))
		printLine();
	}

/**
 * Concepts in sense 57 are joined by ", " or put on separate lines when ln is set; the loop stops
 * when comm is off.
 */
void print(Association ass,boolean ln)throws IOException{
	boolean first=true;
	Long1 memo=Memory.init();
	if(equality&&ass.power()>1)
		sb.append("{");
	for(Concept c=ass.getFirst(57);c!=null&&!expr.stm.ss.comm.isOff();c=ass.getNext(57)){
		if(first)
			first=false;
		else if(ln)
			printLine();
		else
			sb.append(", ");
		sb.append(c.toString());
		Memory.control(memo,ass);
		}
	if(equality&&ass.power()>1)
		sb.append("}");
	}

/**
 * All output passes here: the line number goes to the session first, then the buffer is written
 * and replaced.
 */
void printLine()throws IOException{
	expr.stm.ss.setDataLine(iLine++);
	prt.println(sb.toString());
	sb=new StringBuffer();
	}

/**
 * Prints names one per line with a comma ending each line but the last, which gets ";": names a
 * and b give "a," and "b;".
 */
void printName()throws IOException{
	Long1 memo=Memory.init();
	boolean first=true;
	if(attrList.isEmpty())
		for(Concept c=base.getFirst(57);c!=null&&!expr.stm.ss.comm.isOff();c=base.getNext(57)){
			if(first)
				first=false;
			else{
				sb.append(",");
				printLine();
				}
			sb.append(c.toString());
			Memory.control(memo,base);
			}
	else
	for(Expression e=(Expression)attrList.getFirst();e!=null;e=(Expression)attrList.getNext())
		if(e.execute(null)){
			if(first)
				first=false;
			else{
				sb.append(",");
				printLine();
				}
			printName1(e.ass);
			e.ass=null;
			Memory.control(memo,base);
			}
	if(!first){
		sb.append(";");
		printLine();
		}
	}

void printName1(Association ass)throws IOException{
	boolean first=true;
	Long1 memo=Memory.init();
	for(Concept c=ass.getFirst(57);c!=null&&!expr.stm.ss.comm.isOff();c=ass.getNext(57)){
		if(first)
			first=false;
		else{
			sb.append(",");
			printLine();
			}
		sb.append(c.toString());
		Memory.control(memo,ass);
		}
	}

/**
 * Without arguments prints the whole class tree of base; otherwise each argument's tree, braced
 * only when there are several arguments, ending with ";".
 */
void printClass()throws IOException{
	boolean first=true;
	Long1 memo=Memory.init();
	if(attrList.isEmpty())
		first=!printClass1(base,0,false);
	else{
		boolean braces=!attrList.hasOne();
		for(Expression e=(Expression)attrList.getFirst();e!=null;e=(Expression)attrList.getNext())
			if(e.execute(null)&&e.deriveClass()){
				if(first)
					first=false;
				else{
					sb.append(",");
					printLine();
					}
				specific=true;
				printClass1(e.ass,0,braces);
				specific=false;
				e.ass=null;
				Memory.control(memo,base);
				}
		}
	if(!first){
		sb.append(";");
		printLine();
		}
	}
/**
 * Prints the class tree below the given association.
 * @return true if anything was printed
 */
boolean printClass1(Association ass,int indent,boolean braces) throws IOException{
	Concept c,cb=null;
	boolean first=true;
	if(braces){
		// With braces a single concept is printed bare; several are enclosed in braces, each level
		// indented two more columns.
		cb=ass.getIfOne(56);
		if(cb==null){
			sb.append("{");
			indent=indent+2;
			printLineSpace(indent);
			}
		}
	// Unless a specific tree is printed, iteration is positioned past the last concept found under
	// PN.SPECIFIC and continues from the next one.
	if(!specific&&ass.has(PN.SPECIFIC)){
		ass.see(PN.SPECIFIC);
		ass.getLast(56);
		ass.see();
		c=ass.getNext(56);
		}
	else
		c=ass.getFirst(56);
	// A concept with an empty name is skipped.
	if(c!=null&&c.toString().length()==0)
		c=ass.getNext(56);
	Long1 memo=Memory.init();
	while(c!=null&&!expr.stm.ss.comm.isOff()){
		// Concepts absent from base are skipped; every con here must be undone by uncon before the
		// next concept.
		base.con(c);
		if(!base.hasConcept(56)){
			base.uncon();
			c=ass.getNext(56);
			continue;
			}
		if(ass!=base)
			ass.con();
		if(first)
			first=false;
		else{
			sb.append(",");
			printLineSpace(indent);
			}
		String aname=c.toString();
		sb.append(aname);
		// Nested levels start one column after the name and colon: at indent 0 the name "Car" puts
		// sub-lines at column 4.
		int subIndent=indent+aname.length();
		// When ass is not base, its own sub-level is printed if not empty, otherwise base's
		// sub-level when ass's sense is 57.
		if(base.hasConnect(57)){
			base.con(57);
			if(ass!=base){
				ass.con(57);
				if(ass.has()){
					sb.append(":");
					printClass1(ass,subIndent+1,true);
					}
				else if(ass.getSense1()==57){
					sb.append(":");
					printClass1(base,subIndent+1,true);
					}
				ass.uncon();
				}
			else{
				sb.append(":");
				printClass1(ass,subIndent+1,true);
				}
			base.uncon();
			}
		base.uncon();
		if(ass!=base)
			ass.uncon();
		Memory.control(memo,base);
		c=ass.getNext(56);
		}
	if(braces&&cb==null){
		printLineSpace(indent-2);
		sb.append("}");
		}
	return !first;		
	}

void printRelation()throws IOException{
	boolean first=true;
	Long1 memo=Memory.init();
	if(attrList.isEmpty())
		first=!printRelation1(base,0,false);
	else
		for(Expression e=(Expression)attrList.getFirst();
			e!=null&&!expr.stm.ss.comm.isOff();
			e=(Expression)attrList.getNext())
			if(e.execute(null)&&e.deriveClass()){
				if(first)
					first=false;
				else{
					sb.append(",");
					printLine();
					}
				specific=true;
				printRelation1(e.ass,0,false);
				specific=false;
				e.ass=null;
				Memory.control(memo,base);
				}
	if(!first){
		sb.append(";");
		printLine();
		}
	}
/**
 * Prints the attribute tree below the given association together with its relations.
 * @return true if anything was printed
 */
boolean printRelation1(Association ass,int indent,boolean braces) throws IOException{
	Concept c,cb=null;
	boolean first=true;
	if(braces){
		cb=ass.getIfOne(56);
		if(cb==null){
			sb.append("{");
			indent=indent+2;
			printLineSpace(indent);
			}
		}
	if(!specific&&ass.has(PN.SPECIFIC)){
		ass.see(PN.SPECIFIC);
		ass.getLast(56);
		ass.see();
		c=ass.getNext(56);
		}
	else
		c=ass.getFirst(56);
	if(c!=null&&c.toString().length()==0)
		c=ass.getNext(56);
	Long1 memo=Memory.init();
	while(c!=null&&!expr.stm.ss.comm.isOff()){
		base.con(c);
		if(!base.hasConcept(56)){
			base.uncon();
			c=ass.getNext(56);
			continue;
			}
		if(ass!=base)
			ass.con();
		if(first)
			first=false;
		else{
			sb.append(",");
			printLineSpace(indent);
			}
		String s=c.toString();
		sb.append(s);
		int subIndent=indent+s.length();
		boolean relOut=false;
		boolean all=false;
		// Relations are shown always when equality is set, else only for an association with a
		// criterion, where all also marks a node that has sub-levels.
		if(equality)
			relOut=base.hasConnect(59);
		else if(ass.hasCriterion()){
			relOut=base.hasConnect(59);
			all=base.hasConnect(57);
			}
		// Relations print as "name( ...)" on indented lines, and a node marked only by all prints
		// as "name()"; each bracket shifts subIndent by one.
		if(relOut||all){
			sb.append("(");
			subIndent++;
			}
		if(relOut){
			printRel(subIndent);
			printLineSpace(subIndent-1);
			sb.append(")");
			}
		else if(all){
			sb.append(")");
			subIndent++;
			}
		if(base.hasConnect(57)){
			base.con(57);
			if(ass!=base){
				ass.con(57);
				if(ass.has()){
					sb.append(":");
					printRelation1(ass,subIndent+1,true);
					}
				else if(ass.getSense1()==57){
					sb.append(":");
					printRelation1(base,subIndent+1,true);
					}
				ass.uncon();
				}
			else{
				sb.append(":");
				printRelation1(base,subIndent+1,true);
				}
			base.uncon();
			}
		base.uncon();
		if(ass!=base)
			ass.uncon();
		Memory.control(memo,base,ass);
		c=ass.getNext(56);
		}
	if(braces&&cb==null){
		printLineSpace(indent-2);
		sb.append("}");
		}
	return !first;		
	}

/**
 * Moves base into its sense-59 connection and prints that tree with specific set, then resets the
 * flag and leaves the connection.
 */
void printRel(int indent)throws IOException{
	sb.append(" ");
	base.con(59);
	specific=true;
	printRelation1(base,indent+1,false);
	specific=false;
	base.uncon();
	}

/**
 * Only the first argument is printed.
 */
void printEquality()throws IOException{
	Memory.init();
	Expression e=(Expression)attrList.getFirst();
	if(e.execute(null)&&e.deriveInstance(true)){
		printEquality1(e.ass,0,true);
		sb.append(";");
		printLine();
		e.ass=null;
		}
	}

/**
 * Walks ass itself rather than base; "()" marks a node with a criterion before its nested level.
 */
void printEquality1(Association ass,int indent,boolean top)throws IOException{
	Concept c,cb=null;
	boolean first=true;
	if(top){
		cb=ass.getIfOne(56);
		if(cb==null){
			sb.append("{");
			indent=indent+2;
			printLineSpace(indent);
			}
		}
	Long1 memo=Memory.init();
	for(c=ass.getFirst(56);c!=null&&!expr.stm.ss.comm.isOff();c=ass.getNext(56)){
		ass.con();
		if(first)
			first=false;
		else{
			sb.append(",");
			printLineSpace(indent);
			}
		String aname=c.toString();
		sb.append(aname);
		int subIndent=indent+aname.length();
		if(ass.hasConnect(57)){
			if(ass.hasCriterion()){
				sb.append("()");
				subIndent+=2;
				}
			ass.con(57);
			sb.append(":");
			printEquality1(ass,subIndent+1,true);
			ass.uncon();
			}
		ass.uncon();
		Memory.control(memo,base);
		}
	if(top&&cb==null){
		printLineSpace(indent-2);
		sb.append("}");
		}
	}

/**
 * printTable1 sets a process message per table, so the previous message is put back afterwards.
 */
void printTable(boolean ln)throws IOException{
	String process=expr.stm.ss.getProcess();
	printTable1(ln);
	if(process!=null)
		expr.stm.ss.setProcess(process);
	}

void printTable1(boolean ln) throws IOException{
	Association ass,assi=null;
	// With a table expression, keys are found by matching ass against the given key attribute, or
	// against $Content when none was given; without one, every key under $Content is used.
	if(expr0!=null){
		if(!expr0.execute(null))
			return;
		ass=expr0.ass;
		expr0.ass=null;
		if(eAttr0==null){
			simpleTables=true;
			base.con("$Content").con(57);
			Association ass1=base.get();
			base.regain();
			assi=ass.get(ass1,57,ass.getSense(),ass1.getSense(),-1);
			if(!assi.has())
				expr0.warnFail("Missing key attribute name");
			}
		else{
			if(!eAttr0.execute(null))
				return;
			Association ass1=eAttr0.ass;
			eAttr0.ass=null;
			assi=ass.get(ass1,57,ass.getSense(),ass1.getSense(),-1);
			if(!assi.has()){
				eAttr0.warnFail("Inconsistent key attribute name");
				return;
				}
			}
		}
	else{
		simpleTables=true;
		base.con("$Content").con(57);
		ass=base.get();
		base.regain();
		assi=ass.get();
		ass.setSense(57);
		}
	boolean first=true;
	for(Concept cAux=assi.getFirst(57);cAux!=null;cAux=assi.getNext(57)){
		// Directory mode: each key gets its own file named key plus ".tab" with ':' replaced by
		// '%', so key "a:b" writes "a%b.tab"; otherwise tables are separated by an empty line.
		if(isDir){
			if(pw!=null)
				pw.close();
			String fileName=cAux.toString()+".tab";
			fileName=fileName.replace(':','%');
			fData=new File(fData0,fileName);
			file=new File(file0,fileName);
			FileWriter fw=new FileWriter(file);
			pw=new PrintWriter(new BufferedWriter(fw,0x10000));
			prt=new WPrinter(pw);
			}
		else if(first)
			first=false;
		else
			printLine();
		if(fData!=null)
			expr.stm.ss.setProcess("Printing table "+fData+"...");
		else
			expr.stm.ss.setProcess("Printing table...");
		printTable2(ln,ass,cAux);
		// Line numbers restart for each file.
		if(isDir){
			ss.clearDataLine();
			iLine=1;
			}
		}
	}
/**
 * Collects the column attributes of the table keyed by c2, prints the
 * header line if asked and then the rows.
 */
void printTable2(boolean ln,Association assa,Concept c2) throws IOException{
	// a2 holds only the key concept, as the argument for the connection and schema queries.
	Association a2=new Association();
	a2.set(c2);
	cAttr0=c2;
	cAttr1=null;
	colNum1=0;
	// Simple tables take their columns from the $Attribute list under the key's sense-59 link in
	// $Content.
	if(simpleTables){
		Association aa;
		Concept ae;
		base.con("$Content").con(57);
		base.con(cAttr0);
		base.con(59).con("$Attribute").con(57);
		aa=base.get();
		base.regain();
		colNum1=(int)aa.power();
		if(colNum1>0){
			cAttr1=new Concept[colNum1];
			int i=0;
			for(ae=aa.getFirst(57);ae!=null;ae=aa.getNext(57))
				cAttr1[i++]=ae;
			}
		}
	else{
		PList pl,ppl=new PList(),ppl1;
		Expression e;
		Association a1ps;
		// Without column arguments all sense-59 connections of the key become candidate columns.
		if(!attrList.has()){
			ppl1=new PList();
			ppl1.add(59,new Association());
			ppl=base.getConnectionList(a2,ppl1);
			a1ps=(Association)ppl.getFirst();
			colNum1=(int)a1ps.power();
			if(colNum1>0){
				cAttr1=new Concept[colNum1];
				int i=0;
				for(Concept cAux=a1ps.getFirst(57);cAux!=null;cAux=a1ps.getNext(57))
					cAttr1[i++]=cAux;
				}
			}
		else
			for(e=(Expression)attrList.getFirst();e!=null;e=(Expression)attrList.getNext())
				if(e.execute(null)&&e.deriveClass()){
					// A column argument of one concept is added whole; one of several is split
					// into one association per concept.
					if(e.ass.power()==1)
						ppl.add(59,e.ass);
					else
						for(Concept cAux=e.ass.getFirst(57);cAux!=null;cAux=e.ass.getNext(57)){
							Association a=new Association();
							a.set(cAux);
							ppl.add(59,a);
							}
					e.ass=null;
					}
		// A null schema counts as empty; the first pass counts concepts over all non-null entries
		// and the second fills cAttr1 in the same order, so both must skip the same entries.
		pl=db.selectPropertySchema(a2,ppl,(PList)ppl.clone());
		if(pl==null)
			pl=new PList();
		colNum1=0;
		for(a1ps=(Association)pl.getFirst();pl.hasCurrent();a1ps=(Association)pl.getNext())
			if(a1ps!=null)
				colNum1+=(int)a1ps.power();
		if(colNum1>0)
			cAttr1=new Concept[colNum1];
		int i=0;
		for(a1ps=(Association)pl.getFirst();pl.hasCurrent();a1ps=(Association)pl.getNext())
			if(a1ps!=null)
				for(Concept cAux=a1ps.getFirst(57);cAux!=null;cAux=a1ps.getNext(57))
					cAttr1[i++]=cAux;
			}
	// Header line: key then columns joined by "; ", so key "Id" with columns "Name" and "Age"
	// gives "Id; Name; Age".
	if(ln){
		sb.append(cAttr0.toString());
		for(int j=0;j<colNum1;j++){
			sb.append(delimiter);
			sb.append(" ");
			sb.append(cAttr1[j].toString());
			}
		printLine();
		}
	// Rows come from assa's key level, or from base's when assa is empty and its sense is 57; both
	// two-level moves are undone afterwards.
	assa.con(cAttr0).con(57);
	base.con(cAttr0).con(57);
	String prefix="";
	if(assa.has())
		printTable3(prefix,assa);
	else if(assa.getSense1()==57&&base.has())
		printTable3(prefix,base);
	assa.uncon().uncon();
	base.uncon().uncon();
	}
/**
 * Prints one line per key value; nested key values get the parent keys as prefix.
 */
void printTable3(String prefix,Association assa)throws IOException{
	Long1 memo=Memory.init();
	for(Concept c=assa.getFirst(56);c!=null;c=assa.getNext(56)){
		if(expr.stm.ss.comm.isOff())
			return;
		base.con(c);
		if(!base.hasConcept(56)){
			base.uncon();
			continue;
			}
		sb.append(prefix);
		sb.append(c.toString());
		// k of 1 makes printTable4 put a delimiter between the key and the first field.
		int k=1;
		if(colNum1>0){
			base.con(59);
			printTable4(cAttr1,k);
			base.uncon();
			k=k+colNum1;
			}
		printLine();
		// Only schema tables recurse; nested keys carry their ancestors joined by ":", so key b
		// under a prints as "a:b".
		if(!simpleTables&&base.hasConnect(57)){
			String prefixn;
			if(prefix.length()==0)
				prefixn=c+":";
			else
				prefixn=prefix+c+":";
			base.con(57);
			if(assa!=base){
				assa.con().con(57);
				if(assa.has())
					printTable3(prefixn,assa);
				else if(assa.getSense1()==57)
					printTable3(prefixn,base);
				assa.uncon().uncon();
				}
			else
				printTable3(prefixn,base);
			base.uncon();
			}
		base.uncon();
		Memory.control(memo,base,assa);
		}
	}

/**
 * Writes one field per column, each value printed inline by printAss; an empty column leaves an
 * empty field, so a row with an empty second column ends "; ".
 */
void printTable4(Concept cc[],int k)throws IOException{
	int len=cc.length;
	if(k>0){
		sb.append(delimiter);
		sb.append(" ");
		}
	Long1 memo=Memory.init();
	for(int i=0;i<len;i++){
		if(i>0){
			sb.append(delimiter);
			sb.append(" ");
			}
		base.con(cc[i]).con(57);
		if(base.has())
			printAss(base,57,0,false,false);
		base.uncon().uncon();
		if(expr.stm.ss.comm.isOff())
			break;
		Memory.control(memo,base);
		}
	}

/**
 * Prints concepts in sense 56, braced only when braces is set and there are several; with sense 57
 * nested levels follow a colon. A final line is written only for a top-level call with ln set.
 */
void printAss(Association ass,int sense,int indent,boolean ln,boolean braces) throws IOException{
	Concept c;
	boolean first=true;
	int indSav=indent;
	Concept cb=ass.getIfOne(56);
	if(braces&&cb==null){
		sb.append("{");
		indent=indent+2;
		printLineSpace(indent);
		}
	Long1 memo=Memory.init();
	for(c=ass.getFirst(56);c!=null;c=ass.getNext(56)){
		ass.con();
		if(first)
			first=false;
		else{
			sb.append(",");
			printLineSpace(indent,ln);
			}
		String s=c.toString();
		sb.append(s);
		if(sense==57){
			if(ass.hasConnect(57)){
				ass.con(57);
				sb.append(":");
				printAss(ass,sense,indent+s.length()+2,ln,true);
				ass.uncon();
				}
			}
		ass.uncon();
		Memory.control(memo,ass);
		}
	if(braces&&cb==null){
		printLineSpace(indent-2,ln);
		sb.append("}");
		}
	if(ln&&indSav==0)
		printLine();
	}

/**
 * Without ln a single space replaces the line break, keeping nested values on one table line.
 */
void printLineSpace(int indent,boolean ln)throws IOException{
	if(ln){
		printLine();
		for(int i=0;i<indent;i++)
			sb.append(" ");
		}
	else
		sb.append(" ");
	}

/**
 * Always breaks the line and indents the next one.
 */
void printLineSpace(int indent)throws IOException{
	printLine();
	for(int i=0;i<indent;i++)
		sb.append(" ");
	}
/**
 * Takes service, password and user from the arguments and logs in to the data base.
 */
void login()throws IOException{
	// Arguments are taken in order as service, password and user; a missing one keeps the
	// session's earlier value.
	Expression e;
	e=(Expression)attrList.getFirst();
	if(e!=null)
		expr.stm.ss.cService=e.cnc;
	e=(Expression)attrList.getNext();
	if(e!=null)
		expr.stm.ss.cPassword=e.cnc;
	e=(Expression)attrList.getNext();
	if(e!=null)
		expr.stm.ss.cUser=e.cnc;
	// The result is stored as the session's access level before the check, so a rejected login
	// also leaves its negative value there.
	int t=db.login(expr.stm.ss.cService,expr.stm.ss.cPassword,expr.stm.ss.cUser);
	expr.stm.ss.access=t;
	if(t<0){
		expr.warnFail("Rejected login");
		throw new ZException();
		}
	}
}
