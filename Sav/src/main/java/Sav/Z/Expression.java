/*
 * Builds and runs a tree of expressions parsed from one statement's text. The lexis constructor
 * reads one token at the statement's cursor (`stm.pos`), and add/insert build operator nodes whose
 * operands sit in `list`, each tagged with the operator's symbol. `construe` then walks the tree
 * once: it sets `eContext` and the `feature` flags, resolves `$` specifications against the
 * session's specification store, and prunes or collapses empty operands. `execute` walks it again:
 * each node selects from or inserts into the session database, depending on the DESCRIPTIVE flag,
 * and hands its result up through `ass`, which the parent clears after taking it. Problems found
 * while construing are reported as `Error` and problems found while executing as `Failure`, both
 * at a text position, so tokenizing must come before construing, and construing before executing.
 */
package Sav.Z;

import Sav.Parser.Fielder;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.File;
import java.io.IOException;

/**
 * A node is either a leaf token, whose operand list is empty and whose text is `text[begin, end)`,
 * or an operator, whose `copula` gives its symbol and whose `list` holds its operands. Each
 * operand is stored with the symbol that precedes it as its list type.
 */
class Expression implements Lexis {

    /**
     * Owning statement: supplies the text, the token cursor `pos`, the session `ss` with its
     * database and specification store, and the `proc` and `modify` fields that are set here.
     */
    Statement stm;
    /**
     * Token or operator kind, from the Lexis constants. NONE marks an empty operand. Values below
     * SPECIFICATION are specification type codes, stored negated (`new Concept(-index)` recovers
     * the type number).
     */
    int index;
    String text;
    /**
     * Half-open span of this node in `text`. `end` may be pushed one past the operand to cover a
     * closing brace, bracket or parenthesis.
     */
    int begin, end;
    Copula copula;
    /**
     * Operands, in source order. PList keeps an internal cursor, so getFirst/getNext/remove/insert
     * all act on a shared position, and nested loops over the same list interfere with each other.
     */
    PList list = new PList();
    String type;
    File file;
    /**
     * Expression that comes before this one in a colon chain, or the context passed down by the
     * parent. It is used only to prefix failure messages with the chain that led here.
     */
    Expression eContext;
    /**
     * Bit set built from DESCRIPTIVE, CONJUNCTIVE, DECLARED and DELIVERED. Several checks compare
     * it for equality with DESCRIPTIVE alone, so combined bits count as a different case.
     */
    int feature;
    /**
     * Result of the last execution. Parents take it and set the child's field to null, so a
     * non-null value means a result that has not been consumed yet.
     */
    Association ass;
    /**
     * Concept this node stands for after construing: a word, number, string, resolved
     * specification, or a chain of words linked by connection 56.
     */
    Concept cnc;

    /**
     * Copies every field by reference, including `list`, so the two nodes then share one operand
     * list and cursor. `construe1` uses this to let a lone operand take the place of its operator.
     */
    void affect(Expression e) {
        stm = e.stm;
        index = e.index;
        text = e.text;
        begin = e.begin;
        end = e.end;
        copula = e.copula;
        list = e.list;
        type = e.type;
        file = e.file;
        eContext = e.eContext;
        feature = e.feature;
        ass = e.ass;
        cnc = e.cnc;
    }

    /**
     * Blank node with only a fresh empty list, for callers that fill the fields themselves.
     */
    Expression() {
        
    }

//lexis
    Expression(Statement st) throws ZException {
        stm = st;
        text = stm.text;
        try {
            equip();
        } catch (Exception exc) {
            exc.printStackTrace();
            new Error(exc, st, begin);
            throw new ZException(exc.toString());
        }
    }

    /**
     * Tokenizer body. The first non-space character picks the case: letters, and characters not
     * found in KEYS, start a word; otherwise the character's KEYS index picks the token kind. A
     * token that is not recognized leaves `index` NONE, `copula` null and `stm.pos` at the symbol,
     * so the statement parser can handle that symbol itself.
     */
    void equip() {
        int b, e, i;
        char c, c1;
        //index of the punctuation symbol in KEYS specifies the token type

        b = stm.end;
        // Leading spaces are skipped and `stm.pos` is moved past them, so the next token, or the
        // caller's own symbol check, starts at real content.
        begin = stm.pos;
        begin = Fielder.passSpace(stm.text, begin, b);
        if (begin != stm.pos) {
            stm.pos = begin;
        }
        end = begin;
        // Default result: a zero-width NONE token. On empty or all-space input the method returns
        // right here, with `begin == end == stm.end`.
        index = NONE;
        if (begin == b) {
            //empty text
            return;
        }
        c = text.charAt(begin);
        if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
            i = -1;
        } else {
            i = KEYS.indexOf(c);
        }

        // A KEYS index above 5 is an operator symbol. It is not consumed here (`end == begin`,
        // `stm.pos` unchanged), so the caller reads it as a copula.
        if (i > 5) {
            //single symbol token
            if (i == 12 && stm.copula != null && stm.copula.index == i) {
                warnErr1("Redundant or duplicate " + c + " symbol");
                end++;
                stm.pos = end;
                equip();
            }
            return;
        }
        // From here the first character is consumed. `c1` looks one character ahead, with `;`
        // standing in when the text ends right after the first character.
        end++;
        if (end == b) {
            c1 = ';';
        } else {
            c1 = text.charAt(end);
        }
        // After the datum prefix (index 0): a digit or `.` makes a numeric datum, `*` gives a
        // one-character token, and any other KEYS symbol except a quote is rejected, with lexing
        // restarting one character later. Everything else stays a specific datum.
        if (i == 0) {
            //$data
            e = KEYS.indexOf(c1);
            if (c1 >= '0' && c1 <= '9' || c1 == '.') {
                //$number
                i = -2;
            } else if (c1 == '*') {
                i = -3;
            } else if (e > 0 && c1 != '"' && c1 != '\'') {
                //bad $ symbols
                warnErr0("Unrecognized '$' specification");
                stm.pos = ++begin;
                equip();
                return;
            }
        }
        switch (i) {
            // Case -3 keeps only the prefix character as a WORD, with `$` as its look. `stm.pos`
            // stops before the `*`, which is then read as the next token.
            case -3:
                index = WORD;
                copula = new Copula(stm.text, begin, index, '$');
                stm.pos = end;
                return;
            // Reads digits plus at most one decimal point. For "$3.14.5" the counter reaches 2 at
            // the second dot, the loop breaks there, and the token is "$3.14". The result is typed
            // WORD, not NUMBER, so it is later construed as word text.
            case -2:
                //number with at most one decimal point
                e = 0;
                while (end < b) {
                    c1 = text.charAt(end);
                    if (c1 == '.') {
                        e++;
                    }
                    if ((c1 < '0' || c1 > '9') && (c1 != '.' || e > 1)) {
                        break;
                    }
                    end++;
                }
                index = WORD;
                copula = new Copula(stm.text, begin, index, (char) 0);
                stm.pos = end;
                return;
            // A word runs until a space or control character, or until a non-letter that appears
            // in KEYS. Digits and other characters not in KEYS stay inside the word.
            case -1:
                //word
                while (end < b) {
                    c1 = text.charAt(end);
                    if (c1 <= ' ' || (c1 < 'a' || c1 > 'z') && (c1 < 'A' || c1 > 'Z')
                            && KEYS.indexOf(c1) >= 0) {
                        break;
                    }
                    end++;
                }
                index = WORD;
                if (c == '$') {
                    copula = new Copula(stm.text, begin, index, '$');
                } else {
                    copula = new Copula(stm.text, begin, index, (char) 0);
                }
                stm.pos = end;
                return;
            // A specific datum takes ordinary characters and plain spaces, and stops at the first
            // KEYS symbol or control character. A quote ends the datum just after its matching
            // quote, found by passQuote. A `*` right after it is included, which construeSpecific
            // reads as a request for a multitude phrase.
            case 0:
                //specific datum
                while (end < b) {
                    c1 = text.charAt(end);
                    if (KEYS.indexOf(c1) < 0 && c1 > ' ' || c1 == ' ') {
                        end++;
                        continue;
                    }
                    if (c1 == '"' || c1 == '\'') {
                        //quoted datum
                        end = Fielder.passQuote(text, end, c1);
                    }
                    break;
                }
                if (end < b && text.charAt(end) == '*') {
                    end++;
                }
                index = SPECIFICATION;
                copula = new Copula(stm.text, begin, index, '$');
                stm.pos = end;
                return;
            // One-character token. Its span is the prefix character only, with look `*`.
            case 1:
                index = ELLIPSIS;
                copula = new Copula(stm.text, begin, index, '*');
                stm.pos = end;
                return;
            // Integer token: the leading symbol plus every digit that follows. An empty digit run
            // leaves just the symbol, which construeNumber treats as having no value.
            case 2:
                //integer
                while (end < b) {
                    c1 = text.charAt(end);
                    if (c1 < '0' || c1 > '9') {
                        break;
                    }
                    end++;
                }
                index = NUMBER;
                copula = new Copula(stm.text, begin, index, '#');
                stm.pos = end;
                return;
            // A quoted string runs to its matching quote. If passQuote reached the end of the text
            // and the last character is not the quote, the quote is reported and skipped, and
            // lexing goes on with the text after it as ordinary tokens.
            case 3:
            case 4:
                //string
                end = Fielder.passQuote(text, begin, c);
                if (end == b && text.charAt(end - 1) != c) {
                    //unclosed quotation mark
                    warnErr0("Unclosed " + c + " left quote");
                    stm.pos = ++begin;
                    equip();
                    return;
                }
                // For strings the KEYS index itself, 3 or 4, is the token kind, and the quote
                // character becomes the look.
                index = i;
                copula = new Copula(stm.text, begin, index, c);
                stm.pos = end;
                return;
            // KEYS index 5 ends here: `end` has moved one character, but `stm.pos` has not and
            // `index` stays NONE.
            default:
                return;
        }
    }

    /**
     * Zero-width placeholder of a given kind at `pos`. It is used for empty argument lists and for
     * key terms, where only a position is needed.
     */
    Expression(Statement stm, int pos, int index) {
        this.stm = stm;
        text = stm.text;
        begin = pos;
        end = begin;
        this.index = index;
    }

    /**
     * Unary operator node: the operator covers its operand's span.
     */
    Expression(Statement stm, Copula cop, Expression exp) {
        this.stm = stm;
        text = stm.text;
        add(cop, exp);
    }

    /**
     * Binary operator node spanning from the first operand's start to the second operand's end.
     */
    Expression(Statement stm, Expression exp1, Copula cop, Expression exp2) {
        this.stm = stm;
        text = stm.text;
        add(exp1, cop, exp2);
    }

    /**
     * Appends `exp` tagged with the copula's look, and takes `index` from the copula, so the
     * node's kind is the operator's kind. The node's span is replaced by that operand's span.
     */
    void add(Copula cop, Expression exp) {
        begin = exp.begin;
        end = exp.end;
        copula = cop;
        index = cop.index;
        this.list.add(cop.look, exp);
    }

    /**
     * The first operand is stored without a symbol and the second under the copula's look. The
     * printer and the slash executors later read these tags back through `getType`.
     */
    void add(Expression exp1, Copula cop, Expression exp2) {
        begin = exp1.begin;
        end = exp2.end;
        copula = cop;
        index = cop.index;
        this.list.add(exp1);
        this.list.add(cop.look, exp2);
    }

    /**
     * `getFirst` is called only to move the cursor to the head before inserting. The node's start
     * then moves to the inserted operand's start.
     */
    void insert(Expression exp) {
        begin = exp.begin;
        this.list.getFirst();
        this.list.insert(exp);
    }

//semantics
    void construe(Expression eContext, int feature) throws ZException {
        try {
            construe1(eContext, feature);
        } catch (ZException ze) {
            throw ze;
        } catch (Exception exc) {
            exc.printStackTrace();
            new Error(exc, stm, begin);
            throw new ZException(exc.toString());
        }
    }

    /**
     * Dispatches on `index` to the handler for that kind. Afterwards it normalizes the node: a
     * leftover single operand replaces its operator, and an operator left with no operands becomes
     * NONE. Each handler stores `eContext` and `feature` on this node before passing adjusted
     * flags down.
     */
    void construe1(Expression eContext, int feature) throws IOException {

        switch (index) {
            case NONE:
                this.eContext = eContext;
                this.feature = feature;
                break;
            case SPECIFICATION:
                construeSpecific(eContext, feature);
                break;
            case SPACE:
                construeSpace(eContext, feature);
                break;
            case BRACE:
                construeBrace(eContext, feature);
                break;
            case BRACKET:
                construeBracket(eContext, feature);
                break;
            case PARENTHESIS:
                construeParenthesis(eContext, feature);
                break;
            case PARENTHESIS_TERM:
                construeParenthesisTerm(eContext, feature);
                break;
            case RANGE:
                construeRange(eContext, feature);
                break;
            case COLON:
                construeColon(eContext, feature);
                break;
            case DIVIDE:
                construeDivide(eContext, feature);
                break;
            case LEFT_SLASH:
                construeLeftSlash(eContext, feature);
                break;
            case RIGHT_SLASH:
                construeRightSlash(eContext, feature);
                break;
            case EXTRACTION:
                construeExtraction(eContext, feature);
                break;
            case INEQUALITY:
            case EQUALITY:
                // `=` and the inequality symbol mean comparison in a request and assignment or
                // removal in a description. The DESCRIPTIVE bit chooses the handler, and
                // `execute1` makes the same split.
                if ((feature & DESCRIPTIVE) == 0) {
                    construeEquality(eContext, feature);
                } else {
                    construeAssignement(eContext, feature);
                }
                break;
            case DECLARATION:
                construeDeclaration(eContext, feature);
                break;
            case COMMA:
                construeComma(eContext, feature);
                break;
            default:
                break;
        }

        // Applies to SPACE and to any kind numbered above PARENTHESIS_TERM. If pruning left one
        // operand, that operand takes the operator's place: an empty operand makes the node NONE,
        // otherwise `affect` copies it in. For example, "{x}" after pruning becomes the node for
        // x.
        if (this.list.hasOne()
                && (this.index > PARENTHESIS_TERM || this.index == SPACE)) {
            //a single operand replaces the operation
            Expression exp = (Expression) this.list.getFirst();
            if (exp.index == NONE) {
                this.index = NONE;
            } else {
                this.affect(exp);
            }
        } else if (this.list.isEmpty()) {
            if (this.index == PROCEDURE) {
                //procedure without arguments
                this.copula.look = '(';
                this.list.add(new Expression(this.stm, this.end, NONE));
                this.stm.proc = new Procedure(this);
                this.stm.proc.construe();
            } else if (this.index >= SPACE) {
                this.index = NONE;
            }
        }
    }

    /**
     * Resolves a `$` token of the form `$type datum`, with an optional trailing `*`. The type name
     * is looked up in `Session.hTypes` and the datum in the specification store, new pairs are
     * registered, and `index`, `type` and `cnc` are set. The store is walked with `con`, `see`,
     * `getFirst` and `getNext` over connections 56, 57, 59 and 61, and each walk ends with
     * `regain()`.
     */
    void construeSpecific(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;

        String s, s1;
        // `b` skips the leading `$`. The type candidate is the run up to a quote, space, `*` or
        // the end of the token.
        int b = begin + 1;
        int e;

        if (text.charAt(b) != '\"' && text.charAt(b) != '\'') {
            //type name candidate
            for (e = b; e < end && text.charAt(e) != '\"' && text.charAt(e) != '\''
                    && text.charAt(e) != ' ' && text.charAt(e) != '*'; e++) {
            }
            s = text.substring(b, e);
        } else {
            //quoted word
            s = "";
            e = b;
        }

        //type parse
        Integer I = (Integer) Session.hTypes.get(s);
        // A known type name moves the datum start past the name and the spaces after it. An
        // unknown name is not a type, so the datum starts right after `$` and the candidate word
        // becomes part of it.
        int datumBegin;
        if (I != null) {
            this.index = I.intValue();
            while (e < end && text.charAt(e) == ' ') {
                e++;
            }
            datumBegin = e;
        } else {
            datumBegin = b;
        }
        //datumBegin is the start of the datum

        //datum parse
        int hasMul, last;
        // A trailing `*` asks for a multitude search. `last` excludes it, and then excludes a
        // closing quote just before it.
        if (text.charAt(this.end - 1) == '*') {
            last = this.end - 1;
            hasMul = 1;
        } else {
            last = this.end;
            hasMul = 0;
        }
        if (text.charAt(last - 1) == '\"' || text.charAt(last - 1) == '\'') {
            last--;
        }
        // Normalizes the datum: runs of spaces become one space, trailing spaces are dropped, and
        // after the first quote the rest is copied as written. For example, "Big   'x  y'" becomes
        // "Big x  y", while "'a b'" becomes "a b".
        StringBuffer sbf = new StringBuffer();
        for (int k = datumBegin; k < last; k++) {
            char c = text.charAt(k);
            if (c != '\"' && c != '\'' && c != ' ') {
                sbf.append(c);
            } else {
                if (c == ' ') {
                    //collapse spaces
                    k++;
                    for (; k < last; k++) {
                        c = text.charAt(k);
                        if (c != ' ') {
                            break;
                        }
                    }
                    if (k == last) {
                        break;
                    }
                }
                if (sbf.length() != 0) {
                    sbf.append(' ');
                }
                if (c == '\"' || c == '\'') {
                    //the rest is taken literally
                    k++;
                    for (; k < last; k++) {
                        sbf.append(text.charAt(k));
                    }
                    break;
                }
                sbf.append(text.charAt(k));
            }
        }
        s1 = sbf.toString();

        // `index` below SPECIFICATION means a recognized type. `c` is its category concept, built
        // from the negated index, and `type` is the type's name.
        Concept c = null;
        if (this.index < SPECIFICATION) {
            //code type name
            c = new Concept(-this.index);
            type = Session.types[-this.index];
        }
        Concept word = new Concept(s1);
        this.cnc = word;
        Concept result = null;
        Concept cc = null;
        try {
            // Search with `*` and no type: the first match reached through connection 61 and
            // `see(word)` is the result, and its own connection 61 gives its type `cc`. A second
            // hit for either the name or the type is reported as ambiguous, and the first hit is
            // kept.
            if (hasMul != 0) {
                //search for multitude phrase
                if (c == null) {
                    this.stm.ss.spec.con(61);
                    this.stm.ss.spec.see(word);
                    result = this.stm.ss.spec.getFirst(56);
                    if (result != null) {
                        if (this.stm.ss.spec.getNext(56) != null) {
                            warnErr("Ambiguous"
                                    + " specific name " + s1 + "*", datumBegin);
                            this.cnc = result;
                        }
                        this.stm.ss.spec.con(result).con(61);
                        cc = this.stm.ss.spec.getFirst(56);
                        if (this.stm.ss.spec.getNext(56) != null) {
                            warnErr("Ambiguous"
                                    + " specific type", this.begin + 1);
                            this.type = Session.types[cc.toNumber()];
                        }
                    }
                } else {
                    //search for the data with category
                    this.stm.ss.spec.con(57).con(c);
                    if (this.stm.ss.spec.hasConnect(57)) {
                        cc = c;
                        this.stm.ss.spec.con(57);
                        this.stm.ss.spec.see(word);
                        result = this.stm.ss.spec.getFirst(56);
                        if (result != null && this.stm.ss.spec.getNext(56) != null) {
                            warnErr("Ambiguous"
                                    + " specific name "
                                    + s1 + "*", datumBegin);
                            this.cnc = result;
                        }
                    }
                }
                this.stm.ss.spec.regain();
            } else {
                //simple search
                if (c == null) {
                    this.stm.ss.spec.con(61).con(word);
                    if (this.stm.ss.spec.hasConnect(61)) {
                        result = word;
                        this.stm.ss.spec.con(61);
                        cc = this.stm.ss.spec.getFirst(56);
                        if (this.stm.ss.spec.getNext(56) != null) {
                            warnErr("Ambiguous"
                                    + " specific type", this.begin + 1);
                            this.type = Session.types[cc.toNumber()];
                        }
                    }
                } else {
                    this.stm.ss.spec.con(57).con(c);
                    if (this.stm.ss.spec.hasConnect(57)) {
                        cc = c;
                        this.stm.ss.spec.con(57);
                        result = this.stm.ss.spec.get(word);
                    }
                }
                this.stm.ss.spec.regain();
            }
            // A failed `*` search is an error that makes the expression NONE. A failed exact
            // search is not an error: the literal word is kept and registered below.
            if (result == null) {
                if (hasMul != 0) {
                    warnErr("Unrecognized"
                            + " specific name " + s1 + "*", datumBegin);
                    this.index = NONE;
                    return;
                }
            } else {
                // On a match, the stored concept replaces the parsed word, so later steps and
                // printing use its canonical text.
                if (hasMul != 0) {
                    this.cnc = result;
                }
                word = result;
                s1 = result.toString();
            }

            // No type found and none written: the phrase becomes a MULTITUDE, with type "mul". A
            // type found through the store is written into `index` in negated form, the same way
            // hTypes types are.
            if (cc == null) {
                if (c == null) {
                    //unrecognized phrase is taken as a multitude
                    this.index = MULTITUDE;
                    c = new Concept(-this.index);
                    this.type = "mul";
                }
            } else if (c == null) {
                this.index = -cc.toNumber();
                c = cc;
            }

            switch (this.index) {
                // A category name becomes a WORD whose concept keeps the `$` prefix, for example
                // "$" + s1 gives "$city" for s1 "city".
                case CATEGORY:
                    this.index = WORD;
                    this.cnc = new Concept("$" + s1);
                    return;

                case PROCEDURE:
                    //procedure
                    if (feature != DESCRIPTIVE) {
                        warnErr0("Unexpected"
                                + " procedure");
                        this.index = NONE;
                    } else if (result == null) {
                        warnErr("Unrecognized"
                                + " procedure name", datumBegin);
                        this.index = NONE;
                    }
                    return;

                case FILE:
                    //file
                    if ((feature & DELIVERED) == 0) {
                        warnErr0("Unexpected"
                                + " file specification");
                        this.index = NONE;
                        return;
                    }
                    s1 = s1.trim();
                    if (s1.equals("")) {
                        warnErr0("Indefined"
                                + " file name");
                        this.index = NONE;
                        return;
                    }
                    this.file = new File(s1);
                    break;

                case BASE:
                    //base
                    if ((feature & ~(DESCRIPTIVE | DECLARED)) != 0) {
                        warnErr0("Unexpected"
                                + " base specification");
                        this.index = NONE;
                        return;
                    }
                    s1 = s1.trim();
                    if (s1.length() != 0
                            && s1.indexOf('.') < 0) {
                        //default base file extension
                        s1 += ".ass";
                    }
                    this.stm.sNewBase = s1;
                    this.stm.ss.spec.con(57).con(c);
                    this.stm.ss.spec.con(57).con(word);
                    // Connection 59 on the base's entry decides `ss.modify`: a plain description
                    // reads it, a declaration clears it and sets modify, and the remaining case,
                    // where `feature` is 0, sets it and clears modify.
                    if (feature == DESCRIPTIVE) {
                        if (this.stm.ss.spec.hasConnect(59)) {
                            this.stm.ss.modify = false;
                        } else {
                            this.stm.ss.modify = true;
                        }
                    } else if ((feature & DECLARED) != 0) {
                        this.stm.ss.spec.clearConnect(59);
                        this.stm.ss.modify = true;
                    } else {
                        this.stm.ss.spec.setConnect(59,
                                new Concept());
                        this.stm.ss.modify = false;
                    }
                    this.stm.ss.spec.regain();
                    break;

                default:
                    break;
            }

            // When either the type or the word was not found, the pair is registered both ways:
            // word to type through connection 61 and type to word through connection 57. A second
            // "$type word" then resolves through the exact search.
            if (cc == null || result == null) {
                //register the specific concept
                this.stm.ss.spec.con(61).con(word);
                this.stm.ss.spec.setConnect(61, c);
                this.stm.ss.spec.regain();

                this.stm.ss.spec.con(57).con(c);
                this.stm.ss.spec.setConnect(57, word);
                this.stm.ss.spec.regain();
            }

        } catch (IOException exc) {
            exc.printStackTrace();
            new Error(exc, this.stm, begin);
            throw new ZException(exc.toString());
        }
    }

    /**
     * Construes a space-separated phrase. Word operands become concepts, and empty operands are
     * removed. A leading ellipsis, number or string ends the pass at once. Only when the loop runs
     * to the end is `cnc` built by linking the operands' concepts left to right through connection
     * 56.
     */
    void construeSpace(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;
        if ((feature & DESCRIPTIVE) != 0) {
            this.stm.modify = true;
        }

        Expression e = (Expression) this.list.getFirst();

        while (e != null) {
            e.eContext = eContext;
            e.feature = feature;

            // An ellipsis, number or string operand returns straight away, so the remaining
            // operands are not construed here and `this.cnc` is not set. executeSpace then uses
            // the leading operand's own concept.
            switch (e.index) {
                case ELLIPSIS:
                    return;
                case NUMBER:
                    e.construeNumber();
                    if (e.index == NONE) {
                        this.list.remove();
                    }
                    return;
                case STRING:
                    e.construeString();
                    if (e.index == NONE) {
                        this.list.remove();
                    }
                    return;
                case WORD:
                    e.construeWord();
                    break;
                default:
                    break;
            }
            if (e.index == NONE) {
                this.list.remove();
            }
            e = (Expression) this.list.getNext();
        }
        // Example: "big red box" gives `Concept(Concept(big, 56, red), 56, box)`.
        e = (Expression) this.list.getFirst();
        this.cnc = e.cnc;
        e = (Expression) this.list.getNext();
        while (e != null) {
            this.cnc = new Concept(this.cnc, 56, e.cnc);
            e = (Expression) this.list.getNext();
        }
    }

    /**
     * The concept is the raw span text, including a leading `$` when the token had one.
     */
    void construeWord() {
        this.cnc = new Concept(this.text.substring(begin, end));
    }

    /**
     * The span starts with a one-character prefix, which is skipped. A bare prefix leaves `cnc`
     * null.
     */
    void construeNumber() {
        if (end - begin - 1 == 0) {
            //only the $ sign
            return;
        }
        // `Long.parseLong` throws on more digits than a long can hold, and the construe wrapper
        // reports that. Values that fit in a long but exceed `PN.MAX_NUMBER`, such as 2147483648,
        // are reported here and make the node NONE.
        long l = Long.parseLong(this.text.substring(begin + 1, end));
        if (l > PN.MAX_NUMBER) {
            warnErr0("Number > PN.MAX_NUMBER(2147483647)");
            this.index = NONE;
            return;
        }
        this.cnc = new Concept((int) l);
    }

    /**
     * The concept keeps the surrounding quote characters, because the token span includes them.
     */
    void construeString() {
        this.cnc = new Concept(this.text.substring(begin, end));
    }

    /**
     * For a brace group, the last operand holds the inner elements. Its list becomes this node's
     * list, and `end` moves one past it to cover the closing brace. Each element is construed with
     * the incoming context and only the DESCRIPTIVE bit plus CONJUNCTIVE.
     */
    void construeBrace(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;
        if ((feature & DESCRIPTIVE) != 0) {
            this.stm.modify = true;
        }

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        Expression e = (Expression) this.list.getLast();
        end = e.end + 1;
        this.list = e.list;

        e = (Expression) this.list.getFirst();
        while (e != null) {
            e.construe(eContext, feature);
            // An element that became NONE is dropped. The "indefinitude" warning is given only
            // when it has no copula, meaning the slot was empty: an element with a copula became
            // NONE through its own construe step.
            if (e.index == NONE) {
                if (e.copula == null) {
                    e.warnErr0("Unexpected"
                            + " indefinitude");
                }
                this.list.remove();
            }
            e = (Expression) this.list.getNext();
        }
    }

    /**
     * Same as the brace case, except that elements get no context and the statement's `modify`
     * flag is left alone.
     */
    void construeBracket(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        Expression e = (Expression) this.list.getLast();
        end = e.end + 1;
        this.list = e.list;

        e = (Expression) this.list.getFirst();
        while (e != null) {
            e.construe(null, feature);
            if (e.index == NONE) {
                if (e.copula == null) {
                    e.warnErr0("Unexpected"
                            + " indefinitude");
                }
                this.list.remove();
            }
            e = (Expression) this.list.getNext();
        }
    }

    void construeParenthesis(Expression eContext, int feature)
            throws IOException {

        // An empty first operand means a plain grouping parenthesis. A filled one is the `$name`
        // in front of a procedure's argument list.
        Expression exp = (Expression) this.list.getFirst();
        if (exp.index == NONE) {
            //parenthesizing expression
            this.eContext = eContext;
            this.feature = feature;

            feature &= DESCRIPTIVE;
            feature |= CONJUNCTIVE;

            exp = (Expression) this.list.getLast();
            end = exp.end + 1;
            this.list = exp.list;

            // The first element of a grouping is kept even when empty, as a placeholder; later
            // empty elements are removed.
            int i = 0;
            exp = (Expression) this.list.getFirst();
            while (exp != null) {
                exp.construe(null, feature);
                i++;
                if (exp.index == NONE) {
                    if (i > 1) {
                        if (exp.copula == null) {
                            exp.warnErr0("Unexpected"
                                    + " indefinitude");
                        }
                        this.list.remove();
                    }
                }
                exp = (Expression) this.list.getNext();
            }
        } else {
            //procedure
            construeProcedure(eContext, feature);
        }
    }

    /**
     * The first operand must resolve to a PROCEDURE, and the statement must have no `root`
     * expression, meaning the call cannot be nested. Otherwise this node becomes NONE.
     */
    void construeProcedure(Expression eContext, int feature)
            throws IOException {

        this.eContext = eContext;
        this.feature = feature;

        Expression exp = (Expression) this.list.getFirst();
        exp.construeSpecific(eContext, feature);
        if (exp.index == NONE) {
            this.index = NONE;
            return;
        } else if (exp.index != PROCEDURE) {
            exp.warnErr("Unrecognized"
                    + " procedure name", exp.begin + 1);
            this.index = NONE;
            return;
        } else if (this.stm.root != null) {
            //unexpected procedure in the expression
            warnErr0("Unexpected"
                    + " procedure");
            this.index = NONE;
            return;
        }
        this.begin = exp.begin;
        this.index = PROCEDURE;
        this.cnc = exp.cnc;

        // The second operand is the parenthesis whose list holds the arguments. With an empty
        // trailing argument, `end` stops just after that placeholder. The Procedure is then built
        // and construed, and `stm.proc` holds it for `execute1`.
        exp = (Expression) this.list.getNext();
        Expression last = (Expression) exp.list.getLast();
        if (last.index == NONE) {
            //no procedure values
            this.end = last.begin + 1;
        } else {
            this.end = exp.end + 1;
        }
        this.list = exp.list;

        this.stm.proc = new Procedure(this);
        this.stm.proc.construe();
    }

    /**
     * A parenthesis term is a head plus groups of terms. The head is construed and kept even when
     * empty, since an empty head marks a key term at execution time. Empty term groups are
     * removed. `feature` is passed down as it was received.
     */
    void construeParenthesisTerm(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;

        Expression exp = (Expression) this.list.getFirst();
        exp.construe(eContext, feature);
        exp = (Expression) this.list.getNext();
        while (exp != null) {
            exp.construe(eContext, feature);
            if (exp.index == NONE) {
                this.list.remove();
            }
            exp = (Expression) this.list.getNext();
        }
    }

    /**
     * The right operand is construed first, then the left. Every operand between them is reported
     * as a surplus `^` and removed, so "1^2^3" keeps 1 and 3.
     */
    void construeRange(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        Expression exp2 = (Expression) this.list.getLast();
        exp2.construe(eContext, feature);

        Expression exp1 = (Expression) this.list.getFirst();
        exp1.construe(eContext, feature);
        Expression exp = exp1;
        Expression next = (Expression) this.list.getNext();
        while (next != exp2) {
            //surplus "^" signs
            exp.warnErr1("Surplus '^' range");
            exp = next;
            this.list.remove();
            next = (Expression) this.list.getNext();
        }
        // When both ends are empty, the range is reported and the operand under the cursor is
        // removed.
        if (exp1.index == NONE && exp2.index == NONE) {
            warnErr0("Unexpected"
                    + " '^' range");
            this.list.remove();
        }
    }

    //:person
    //x: person
    //x: y: ...
    void construeColon(Expression eContext, int feature) {

        Expression exp, head = null;

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        exp = (Expression) this.list.getFirst();
        while (exp != null) {
            exp.construe(eContext, feature);
            if (exp.index == NONE) {
                if (!this.list.hasNext()) {
                    return;
                } else {
                    if (head != null) {
                        if (exp.copula == null) {
                            exp.warnErr0("Unexpected"
                                    + " indefinitude");
                        }
                        this.list.remove();
                        exp = (Expression) this.list.getNext();
                        continue;
                    }
                }
            }
            if (head == null) {
                head = exp;
            }
            eContext = exp;
            exp = (Expression) this.list.getNext();
        }
    }

    /**
     * Accepts up to three operands: "x/", "/y", "x/y", "x/y/z" or "/y/". The two flag lines
     * together leave `feature` as CONJUNCTIVE only.
     */
    void construeDivide(Expression eContext, int feature) {

        int i = 0, e = 0;

        this.eContext = eContext;
        this.feature = feature;

        feature &= ~DESCRIPTIVE;
        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        Expression exp = (Expression) this.list.getFirst();
        while (exp != null) {
            exp.construe(eContext, feature);
            // An empty operand that has a copula is removed and ends the scan. An empty operand
            // right after another empty one is reported as indefinite, then removed.
            if (exp.index == NONE && exp.copula != null) {
                this.list.remove();
                break;
            } else if (exp.index == NONE && e != 0) {
                exp.warnErr0("Unexpected"
                        + " indefinitude");
                this.list.remove();
                break;
            }
            i++;
            if (i == 3) {
                break;
            }
            e = exp.index == NONE ? 1 : 0;
            eContext = exp;
            exp = (Expression) this.list.getNext();
        }
        // A fourth operand gets the "Redundant" warning. Every operand after the scan's stopping
        // point is removed.
        if (i == 3) {
            if (this.list.hasNext()) {
                exp.warnErr1("Redundant '/' divider");
            }
        }
        exp = (Expression) this.list.getNext();
        while (exp != null) {
            this.list.remove();
            exp = (Expression) this.list.getNext();
        }
    }

    /**
     * Only the last operand is construed. The first, possibly empty, is left for executeLeftSlash,
     * which looks only at whether it is NONE.
     */
    void construeLeftSlash(Expression eContext, int feature) {

        Expression exp;

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        exp = (Expression) this.list.getLast();
        exp.construe(eContext, feature);
        if (exp.index == NONE) {
            this.index = NONE;
            if (exp.copula == null) {
                exp.warnErr0("Unexpected"
                        + " indefinitude");
            }
        }
    }

    /**
     * The first operand is construed with the incoming context and the later path steps without
     * any. An empty first operand makes the node NONE, but the steps are still construed. Steps
     * that became NONE and have a copula are removed.
     */
    void construeRightSlash(Expression eContext, int feature) {

        Expression exp;

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        exp = (Expression) this.list.getFirst();
        exp.construe(eContext, feature);
        if (exp.index == NONE) {
            this.index = NONE;
        }
        exp = (Expression) this.list.getNext();
        exp.construe(null, feature);

        exp = (Expression) this.list.getNext();
        while (exp != null) {
            exp.construe(null, feature);
            if (exp.index == NONE && exp.copula != null) {
                this.list.remove();
            }
            exp = (Expression) this.list.getNext();
        }

    }

    void construeExtraction(Expression eContext, int feature) {

        this.eContext = eContext;
        this.feature = feature;

        Expression exp = (Expression) this.list.getLast();
        // With look `~` the operand is construed with the DESCRIPTIVE bit cleared, and anything
        // but a base is reported as an unexpected symbol.
        if (this.copula.look == '~') {
            feature &= ~DESCRIPTIVE;
            exp.construe(eContext, feature);
            if (exp.index != BASE && feature != DESCRIPTIVE) {
                warnErr("Unexpected "
                        + "'" + this.copula.look + "' symbol", this.copula.position);
                this.index = NONE;
            }
            return;
        }
        // In a declaration the symbol is not allowed: it is reported, the first operand is
        // removed, and the rest is construed as if the symbol were absent.
        if ((feature & DECLARED) != 0) {
            warnErr("Unexpected "
                    + "'" + this.copula.look + "' symbol", this.copula.position);
            this.list.getFirst();
            this.list.remove();
            exp.construe(eContext, feature);
            return;
        }
        // Otherwise the operand is construed as a plain request with no flags. A base opened this
        // way is used read-only, and the script's modify counter is incremented.
        feature &= 0;
        exp.construe(eContext, feature);
        if (exp.index == NONE) {
            if (exp.copula == null) {
                exp.warnErr0("Unexpected"
                        + " indefinitude");
            }
            this.index = NONE;
            return;
        }
        if (exp.index == BASE) {
            //base opened for use only
            this.stm.ss.modify = false;
            ++this.stm.scr.modifyCount;
        }
    }

    /**
     * A declaration always adds DECLARED. Look `~` clears DESCRIPTIVE, and any other look sets it.
     * CONJUNCTIVE is added only when the incoming flags were not exactly DESCRIPTIVE.
     */
    void construeDeclaration(Expression eContext, int feature) {

        Expression exp;

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        if (feature != DESCRIPTIVE) {
            feature |= CONJUNCTIVE;
        }
        if (copula.look == '~') {
            feature &= ~DESCRIPTIVE;
        } else {
            feature |= DESCRIPTIVE;
        }
        feature |= DECLARED;

        exp = (Expression) this.list.getFirst();
        exp.construe(eContext, feature);
        if (exp.index == NONE) {
            if (exp.copula == null) {
                exp.warnErr0("Unexpected "
                        + "indefinitude");
            }
            this.index = NONE;
            return;
        }
        // A declared base is opened for modification. Any other declared description marks the
        // statement as modified.
        if (exp.index == BASE) {
            this.stm.ss.modify = true;
            ++this.stm.scr.modifyCount;
        } else {
            if ((feature & DESCRIPTIVE) != 0) {
                this.stm.modify = true;
            }
        }
    }

    /**
     * Reached for `=` and the inequality symbol in descriptions. For removal the operands are
     * construed with only CONJUNCTIVE, so they are looked up rather than created. For assignment
     * they are construed with DESCRIPTIVE plus CONJUNCTIVE.
     */
    void construeAssignement(Expression eContext, int feature) {

        Expression exp;

        this.eContext = eContext;
        this.feature = feature;

        if (this.index == INEQUALITY) {
            feature = 0;
        } else {
            feature &= DESCRIPTIVE;
            feature |= DESCRIPTIVE;
        }
        feature |= CONJUNCTIVE;

        // The target is kept even when empty, and only later empty operands are removed. An empty
        // target makes the whole node NONE.
        exp = (Expression) this.list.getFirst();
        exp.construe(eContext, feature);

        exp = (Expression) this.list.getNext();
        while (exp != null) {
            exp.construe(eContext, feature);
            if (exp.index == NONE) {
                if (exp.copula == null) {
                    exp.warnErr0("Unexpected "
                            + "indefinitude");
                }
                this.list.remove();
            }
            exp = (Expression) this.list.getNext();
        }
        exp = (Expression) this.list.getFirst();
        if (exp.index == NONE) {
            this.index = NONE;
        }
    }

    /**
     * Comparison path: DESCRIPTIVE is already clear here, so operands are construed with
     * CONJUNCTIVE only. Empty operands after the first are removed.
     */
    void construeEquality(Expression eContext, int feature) {
        Expression exp;

        this.eContext = eContext;
        this.feature = feature;

        feature &= DESCRIPTIVE;
        feature |= CONJUNCTIVE;

        exp = (Expression) this.list.getFirst();
        exp.construe(eContext, feature);

        exp = (Expression) this.list.getNext();
        while (exp != null) {
            exp.construe(eContext, feature);
            if (exp.index == NONE) {
                if (exp.copula == null) {
                    exp.warnErr0("Unexpected "
                            + "indefinitude");
                }
                this.list.remove();
            }
            exp = (Expression) this.list.getNext();
        }
    }

    /**
     * Comma items are construed with the parent's flags unchanged. Empty items are removed.
     */
    void construeComma(Expression eContext, int feature) {
        this.eContext = eContext;
        this.feature = feature;

        Expression exp = (Expression) this.list.getFirst();
        while (exp != null) {
            exp.construe(eContext, feature);
            if (exp.index == NONE) {
                if (exp.copula == null) {
                    exp.warnErr0("Unexpected"
                            + " indefinitude");
                }
                this.list.remove();
            }
            exp = (Expression) this.list.getNext();
        }
    }

    //execution
    void executeStatement() {
        executeStatement(null);
    }

    /**
     * A statement below COMMA runs as one expression. A comma statement runs each item as its own
     * statement step and merges the results into `this.ass` with `set`, checking memory after each
     * item. On an unexpected exception, partial results in the tree are cleared before the Error
     * is reported.
     */
    void executeStatement(Association request) {

        try {
            if (this.index < COMMA) {
                executeStatement1(request);
            } else {
                Long1 mem = Memory.init();
                Expression exp = (Expression) this.list.getFirst();
                while (exp != null) {
                    if (exp.executeStatement1(request)) {
                        if (this.ass == null) {
                            this.ass = exp.ass;
                        } else {
                            this.ass.set(exp.ass);
                        }
                        exp.ass = null;
                    }
                    controlMemory(mem, this.list);
                    exp = (Expression) this.list.getNext();
                }
            }
        } catch (ZException ze) {
            throw ze;
        } catch (Exception exc) {
            exc.printStackTrace();
            freeInnerExpression();
            new Error(exc, stm, begin);
            throw new ZException(exc.toString());
        }
    }

    /**
     * Runs the login procedure first when needLogin says so. A plain descriptive extraction of
     * something other than a base is printed through the "printEquality" procedure rather than
     * executed. `feature` becomes DELIVERED first, and false is returned, so nothing is merged.
     */
    boolean executeStatement1(Association request) {

        if (needLogin()) {
            new Procedure("login", this).execute();
        }

        if (this.index == EXTRACTION
                && feature == DESCRIPTIVE
                && ((Expression) this.list.getLast()).index != BASE) {
            feature = DELIVERED;
            Procedure p = new Procedure("printEquality", this);
            p.equality = true;
            p.execute();
            return false;
        }

        return execute(request);
    }

    /**
     * No login is needed with `ss.access` 1, for the login procedure itself, or when the
     * statement's operative expression is a base: the last operand of an extraction, the first
     * operand of a declaration, or this node. Every other statement needs one.
     */
    boolean needLogin() {
        if (this.stm.ss.access == 1) {
            return false;
        }
        if (this.index == PROCEDURE && this.stm.proc.index == Procedure.I_login) {
            return false;
        }

        Expression exp;
        if (this.index == EXTRACTION) {
            exp = (Expression) this.list.getLast();
        } else if (this.index == DECLARATION) {
            exp = (Expression) this.list.getFirst();
        } else {
            exp = this;
        }
        if (exp.index == BASE) {
            return false;
        }
        return true;
    }

    boolean execute() {
        return execute(null);
    }

    /**
     * Like `construe`, but runtime problems are reported as a Failure, after all partial results
     * below this node are cleared.
     */
    boolean execute(Association request) {
        try {
            return execute1(request);
        } catch (ZException ze) {
            throw ze;
        } catch (Exception exc) {
            exc.printStackTrace();
            freeInnerExpression();
            new Failure(exc, stm, begin);
            throw new ZException(exc.toString());
        }
    }

    /**
     * Dispatches on `index`. Most handlers return true only when `this.ass` holds a non-empty
     * result; on false, `ass` is null, or the handler deliberately produced no result, as for base
     * operations.
     */
    boolean execute1(Association request) throws IOException {

        switch (this.index) {
            case NONE:
                return executeNone(request);
            case PROCEDURE:
                return this.stm.proc.execute();
            case MULTITUDE:
                return executeMultitude(request);
            case BASE:
                this.stm.ss.openModify(this.stm.sNewBase);
                return false;
            case ELLIPSIS:
                return executeNames(request);
            case NUMBER:
            case STRING:
                return executeDesignation(request);
            case WORD:
                return executeWord(request);
            case SPACE:
                return executeSpace(request);
            case BRACE:
                return executeBrace(request);
            case BRACKET:
                return executeBracket(request);
            case PARENTHESIS_TERM:
                return executeParenthesisTerm(request);
            case RANGE:
                return executeRange(request);
            case COLON:
                return executeColon(request);
            case DIVIDE:
                return executeDivide(request);
            case LEFT_SLASH:
                return executeLeftSlash(request);
            case RIGHT_SLASH:
                return executeRightSlash(request);
            case EXTRACTION:
                return executeExtraction(request);
            case INEQUALITY:
                if ((feature & DESCRIPTIVE) == 0) {
                    return executeInEquality(request);
                } else {
                    return executeSubtruction(request);
                }
            case EQUALITY:
                if ((feature & DESCRIPTIVE) == 0) {
                    return executeEquality(request);
                } else {
                    return executeAssignement(request);
                }
            case DECLARATION:
                return executeDeclaration(request);
            case COMMA:
                return executeComma(request);
            default:
                return false;
        }
    }

    /**
     * An empty operand passes the request through when requesting. When describing, it inserts an
     * anonymous designation under the request.
     */
    boolean executeNone(Association request) throws IOException {
        if ((feature & DESCRIPTIVE) == 0) {
            return requestNone(request);
        } else {
            return describeNone(request);
        }
    }

    boolean requestNone(Association request) throws IOException {
        this.ass = request;
        return yields1();
    }

    boolean describeNone(Association request) throws IOException {
        this.ass = this.stm.ss.db.insertDesignation(request, null, false);
        return yields1();
    }

    /**
     * A multitude is a named set held by the session. An empty multitude fails through `yields`.
     * With no request the set is returned through `get()`. Otherwise it filters the request as a
     * class, or is inserted as a class of the request when describing.
     */
    boolean executeMultitude(Association request) throws IOException {

        this.ass = mul(this.cnc.toString());

        if (!yields()) {
            return false;
        }

        if (request == null) {
            this.ass = this.ass.get();
            return true;
        } else if ((feature & DESCRIPTIVE) == 0) {
            this.ass = this.stm.ss.db.selectClass(request, this.ass);
        } else {
            this.ass = this.stm.ss.db.insertClass(request, this.ass);
        }

        return yields1();
    }

    //named multitude of the session, created on first use
    Association mul(String key) {
        Association m = (Association) this.stm.ss.mh.h.get(key);
        if (m == null) {
            m = new Association();
            this.stm.ss.mh.h.put(key, m);
        }
        return m;
    }

    boolean executeNames(Association request) throws IOException {
        this.ass = this.stm.ss.db.selectNames(request);
        return yields1();
    }

    /**
     * With no request, a known literal becomes a one-element association holding its concept, with
     * no database access. Otherwise the designation is selected or inserted under the request,
     * with its last argument set to false.
     */
    boolean executeDesignation(Association request) throws IOException {
        
        if (request == null && this.cnc != null) {
            this.ass = new Association();
            this.ass.set(this.cnc);
            return true;
        }
        if ((feature & DESCRIPTIVE) == 0) {
            this.ass = this.stm.ss.db.selectDesignation(request, this.cnc, false);
        } else {
            this.ass = this.stm.ss.db.insertDesignation(request, this.cnc, false);
        }
        return yields1();
    }

    boolean executeWord(Association request) throws IOException {
        if ((feature & DESCRIPTIVE) == 0) {
            this.ass = this.stm.ss.db.selectName(request, this.cnc);
        } else {
            this.ass = this.stm.ss.db.insertName(request, this.cnc);
        }
        return yields1();
    }

    /**
     * A phrase that starts with a string or number is a designation built from that first
     * operand's concept, with the flag true. Any other phrase is treated as a name made of the
     * whole operand list.
     */
    boolean executeSpace(Association request) throws IOException {
        Expression exp;
        exp = (Expression) this.list.getFirst();
        if (exp.index == STRING || exp.index == NUMBER) {
            //string or number leading
            if ((feature & DESCRIPTIVE) == 0) {
                this.ass = this.stm.ss.db.selectDesignation(request, exp.cnc, true);
            } else {
                this.ass = this.stm.ss.db.insertDesignation(request, exp.cnc, true);
            }
        } else {
            if ((feature & DESCRIPTIVE) == 0) {
                this.ass = this.stm.ss.db.selectName(request, this.list);
            } else {
                this.ass = this.stm.ss.db.insertName(request, this.list);
            }
        }
        return yields1();
    }

    //the lower resolution result is merged into the higher one
    boolean executeBrace(Association request) throws IOException {

        Long1 mem = Memory.init();
        Expression exp = (Expression) this.list.getFirst();
        while (exp != null) {
            if (exp.execute(request)) {
                if (this.ass == null) {
                    this.ass = exp.ass;
                } else {
                    if (this.ass.getSense1()
                            != exp.ass.getSense1()) {
                        //values vs. classes
                        deriveInstance();
                        exp.deriveInstance();
                    }
                    if (this.ass.getResolution()
                            <= exp.ass.getResolution()) {
                        this.ass.set(exp.ass);
                    } else {
                        exp.ass.set(this.ass);
                        this.ass = exp.ass;
                    }
                }
                exp.ass = null;
                controlMemory(mem, request);
            }
            exp = (Expression) this.list.getNext();
        }
        // The group succeeds if at least one element succeeded.
        return this.ass != null;
    }

    /**
     * A result whose sense0 is 64 is already usable as a class. Otherwise the 57-connected nodes
     * are fetched with `getBy`, keeping the resolution, and an empty result fails.
     */
    boolean deriveClass() throws IOException {
        if (this.ass.getSense0() == 64) {
            return true;
        }
        PList cl = new PList();
        cl.add(57, null);
        int res = this.ass.getResolution();
        this.ass = this.stm.ss.db.base.getBy(this.ass, cl);
        this.ass.setResolution(res);
        return yields1();
    }

    boolean deriveInstance() throws IOException {
        return deriveInstance(false);
    }

    /**
     * A result whose sense1 is not 57 is already made of instances and succeeds if it is
     * non-empty. Otherwise `base.get` resolves the instances, keeping the resolution. When `yield`
     * is false, an empty outcome is reported only when `feature` is not exactly DESCRIPTIVE.
     */
    boolean deriveInstance(boolean yield) throws IOException {

        if (this.ass.getSense1() != 57) {
            return this.ass.has();
        }
        int res = this.ass.getResolution();
        this.ass = this.stm.ss.db.base.get(this.ass);
        this.ass.setResolution(res);
        if (yield) {
            return yields1();
        } else {
            if (this.ass.has()) {
                return true;
            }
            if (this.feature != DESCRIPTIVE) {
                warnFail(this.eContext, "");
            }
            return false;
        }
    }

    /**
     * Elements run without a request and merge the same way as brace elements. The merged result
     * then filters the request as a class, or is inserted as a class of the request when
     * describing.
     */
    boolean executeBracket(Association request) throws IOException {

        Long1 mem = Memory.init();
        Expression exp = (Expression) this.list.getFirst();
        while (exp != null) {
            if (exp.execute(null)) {
                if (this.ass == null) {
                    this.ass = exp.ass;
                } else {
                    if (this.ass.getSense1() != exp.ass.getSense1()) {
                        deriveInstance();
                        exp.deriveInstance();
                    }
                    if (this.ass.getResolution()
                            <= exp.ass.getResolution()) {
                        this.ass.set(exp.ass);
                    } else {
                        exp.ass.set(this.ass);
                        this.ass = exp.ass;
                    }
                }
                exp.ass = null;
                controlMemory(mem, request);
            }
            exp = (Expression) this.list.getNext();
        }

        if (this.ass == null) {
            return false;
        }

        if ((feature & DESCRIPTIVE) == 0) {
            this.ass = this.stm.ss.db.selectClass(request, this.ass);
        } else {
            this.ass = this.stm.ss.db.insertClass(request, this.ass);
        }
        return yields1();
    }

    boolean executeParenthesisTerm(Association request) throws IOException {
        if ((feature & DESCRIPTIVE) == 0) {
            return requestParenthesisTerm(request);
        } else {
            return describeParenthesisTerm(request);
        }
    }

    /**
     * The head gives the subject: an empty head with no request, or with `PN.aNull`, starts from
     * an empty association. Each term element adds its result under connection 59, and an empty
     * element adds a null placeholder and ends that term. A failing element fails the whole term.
     */
    boolean requestParenthesisTerm(Association request) throws IOException {

        Expression exp1;

        Expression exp = (Expression) this.list.getFirst();
        if (exp.index == NONE && (request == null || request == PN.aNull)) {
            this.ass = new Association();
        } else {
            if (!exp.execute(request)) {
                return false;
            }
            this.ass = exp.ass;
            exp.ass = null;
        }

        //schema
        PList cl = new PList();
        PList failed = new PList();
        Long1 mem = Memory.init();
        Expression term = (Expression) this.list.getNext();
        while (term != null) {
            PList l = term.list;
            exp1 = (Expression) l.getFirst();
            while (exp1 != null) {
                if (exp1.index == NONE) {
                    cl.add(59, null);
                    break;
                }
                if (!exp1.execute(null)) {
                    this.ass = null;
                    return false;
                }
                cl.add(59, exp1.ass);
                exp1.ass = null;
                failed.add(exp1);
                Memory.control(mem, this.ass, cl);
                exp1 = (Expression) l.getNext();
            }
            term = (Expression) this.list.getNext();
        }

        // Every executed element is listed in `failed` before `selectSchema` runs. A null schema,
        // or elements still listed afterwards, are reported as a non-existent schema and make the
        // term fail.
        cl = this.stm.ss.db.selectSchema(this.ass, cl, failed);
        if (!failed.isEmpty() || cl == null) {
            exp.warnFail("", failed, "Non-existent schema");
            this.ass = null;
            return false;
        }

        this.ass = this.stm.ss.db.selectRelation(this.ass, cl);
        return yields1();
    }

    /**
     * In a description, an empty head makes a key term through executeKeyParenthesisTerm, which is
     * complete when no terms follow. Elements that fail to execute are skipped rather than failing
     * the term.
     */
    boolean describeParenthesisTerm(Association request) throws IOException {

        Expression exp1;

        Expression exp = (Expression) this.list.getFirst();

        if (exp.index == NONE) {
            if (! executeKeyParenthesisTerm(request, exp, (Expression) this.list.getNext())) {
                return false;
            }
            if (! this.list.hasNext()) {
                return true;
            }
        } else {
            if (!exp.execute(request)) {
                return false;
            }
            this.ass = exp.ass;
            exp.ass = null;
        }

        //schema
        PList cl = new PList();
        PList failed = new PList();
        Long1 mem = Memory.init();
        Expression term = (Expression) this.list.getNext();
        while (term != null) {
            PList l = term.list;
            exp1 = (Expression) l.getFirst();
            while (exp1 != null) {
                if (exp1.index == NONE) {
                    cl.add(59, null);
                    break;
                }
                if (exp1.execute(null)) {
                    cl.add(59, exp1.ass);
                    exp1.ass = null;
                    failed.add(exp1);
                    Memory.control(mem, this.ass, cl);
                }
                exp1 = (Expression) l.getNext();
            }
            term = (Expression) this.list.getNext();
        }

        // Elements still listed in `failed` after `insertSchema` are reported but do not stop the
        // insert. Content and relation are inserted when a schema came back.
        cl = this.stm.ss.db.insertSchema(this.ass, cl, failed);
        if (!failed.isEmpty()) {
            exp.warnFail("", failed, "Non-describable schema");
        }
        if (cl != null) {
            this.stm.ss.db.insertContent0(this.ass, cl);
            this.stm.ss.db.insertRelation(this.ass, cl);
        }
        return yields1();
    }

    /**
     * The key is a zero-width NUMBER placeholder at the head's position. With no values, only a
     * designation is inserted. Otherwise the values are gathered under connection 59, and an
     * existing node with that schema is reused before any new node is created.
     */
    boolean executeKeyParenthesisTerm(Association request, Expression key1, Expression key2) throws IOException {

        PList key = new PList(),
                value = new PList(),
                failed = new PList();

        key.add(new Expression(stm, key1.begin, NUMBER));

        PList list = key2.list;
        Expression exp1 = (Expression) list.getFirst();
        if (exp1.index == NONE) {
            this.ass = this.stm.ss.db.insertDesignation(request, key);
            return true;
        }

        //schema
        Long1 mem = Memory.init();
        Expression exp = exp1;
        while (exp != null) {
            if (!exp.execute(null)) {
                return false;
            }
            value.add(59, exp.ass);
            exp.ass = null;
            failed.add(exp);
            Memory.control(mem, this.stm.ss.db.base, value);
            exp = (Expression) list.getNext();
        }

        //look for an existing node with this schema
        if (request == null || request == PN.aNull) {
            this.stm.ss.db.base.see(36);
            this.ass = this.stm.ss.db.base.getBy(56, value);
            this.stm.ss.db.base.see();
        } else {
            this.ass = this.stm.ss.db.base.getBy(request, 56, value);
        }
        if (this.ass.has()) {
            return true;
        }

        // When the schema cannot be fully described, the new designation is cleared from the base,
        // so the failed key leaves no node behind.
        this.ass = this.stm.ss.db.insertDesignation(request, key);
        value = this.stm.ss.db.insertSchema(this.ass, value, failed);
        if (!failed.isEmpty()) {
            warnFail("", failed, "Non-describable schema");
            this.stm.ss.db.base.clear(this.ass);
            this.ass = null;
            return false;
        }
        this.stm.ss.db.insertContent0(this.ass, value);
        this.stm.ss.db.insertRelation(this.ass, value);
        return yields1();
    }

    //1^5
    //$month^November
    boolean executeRange(Association request) throws IOException {
        
        Expression exp1 = (Expression) this.list.getFirst();
        Expression exp2 = (Expression) this.list.getNext();

        // Both ends empty: the request's contents with sense 57, or the whole base when there is
        // no request.
        if (exp1.index == NONE && exp2.index == NONE) {
            //'^' alone
            if (request != null && request != PN.aNull) {
                this.ass = request.get();
                this.ass.setSense(57);
            } else {
                this.ass = this.stm.ss.db.base.get();
            }
            return yields1();
        }

        // Each present end is executed and reduced to instances, and a failure ends the range. An
        // empty end's `ass` stays null when it reaches `selectInterval`.
        if (exp1.index != NONE) {
            if (!exp1.execute(request)) {
                return false;
            }
            if (!exp1.deriveInstance()) {
                return false;
            }
        }
        if (exp2.index != NONE) {
            if (!exp2.execute(request)) {
                return false;
            }
            if (!exp2.deriveInstance()) {
                return false;
            }
        }
        if ((feature & DESCRIPTIVE) == 0) {
            this.ass = this.stm.ss.db.selectInterval(request,
                    exp1.ass, exp2.ass);
        } else {
            this.ass = this.stm.ss.db.selectInterval(request,
                    exp1.ass, exp2.ass);
        }
        exp1.ass = null;
        exp2.ass = null;
        return yields1();
    }

    /**
     * A colon chain runs left to right, each operand's result becoming the request for the next.
     * The request's sense is saved because `setSense` changes it in place, and it is restored at
     * the end. A leading empty operand starts the chain from `PN.aNull`.
     */
    boolean executeColon(Association request) throws IOException {
        Expression prev = null, next;

        int requestSense = 0;
        Long1 mem = Memory.init();

        if (request != null) {
            requestSense = request.getSense();
        }
        this.ass = request;
        Expression exp = (Expression) this.list.getFirst();
        if (exp.index == NONE) {
            if (this.ass == null) {
                this.ass = PN.aNull;
            }
            prev = exp;
            exp = (Expression) this.list.getNext();
        }
        int executeUnaided = 0;
        while (exp != null) {
            // Before each step the current result gets sense 121 when the previous operand was an
            // unaided parenthesis term, and 57 otherwise.
            if (this.ass != null && this.ass != PN.aNull) {
                if (prev != null && prev.unaided()) {
                    this.ass.setSense(121);
                    executeUnaided = 1;
                } else {
                    this.ass.setSense(57);
                }
            }
            if (exp.index == NONE) {
                if (!this.list.hasNext()) {
                    break;
                }
            } else {
                prev = exp;
                // An ellipsis with no request, or `PN.aNull`, followed by an empty operand, or
                // followed by nothing under aNull, maps straight to a `selectNames` variant and
                // ends the chain. In the other cases `getBack` returns the cursor to the ellipsis,
                // which then runs as a normal operand.
                if (exp.index == ELLIPSIS && (this.ass == null || this.ass == PN.aNull)) {
                    next = (Expression) this.list.getNext();
                    if (this.ass == null) {
                        if (next.index == NONE) {
                            this.ass = this.stm.ss.db.selectNames(null, PN.aNull);
                            break;
                        }
                    } else if (this.ass == PN.aNull) {
                        if (next == null) {
                            this.ass = this.stm.ss.db.selectNames(PN.aNull, null);
                            break;
                        } else if (next.index == NONE) {
                            this.ass = this.stm.ss.db.
                                    selectNames(PN.aNull, PN.aNull);
                            break;
                        }
                    }
                    exp = (Expression) this.list.getBack();
                }
                if (!exp.execute(this.ass)) {
                    // After an unaided step a failure keeps the result with sense 64 and ends the
                    // chain as a success. Otherwise the whole chain fails.
                    if (executeUnaided != 0) {
                        this.ass.setSense(64);
                        break;
                    }
                    this.ass = null;
                    break;
                }

                this.ass = exp.ass;
                exp.ass = null;
                controlMemory(mem);
            }
            exp = (Expression) this.list.getNext();
        }
        if (request != null) {
            request.setSense(requestSense);
        }
        if (this.ass == null) {
            return false;
        }
        return yields1();
    }

    //true if a parenthesis term has an empty schema part
    boolean unaided() {
        // Moves the cursor of this node's own list while scanning the term groups.
        if (this.index != PARENTHESIS_TERM) {
            return false;
        }
        PList l = this.list;
        l.getFirst();
        Expression exp2 = (Expression) l.getNext();
        while (exp2 != null) {
            if (((Expression) exp2.list.getFirst()).index == NONE) {
                return true;
            }
            exp2 = (Expression) l.getNext();
        }
        return false;
    }

    /**
     * Handles the five accepted forms. While the colon chain or third operand runs, `db.def`
     * points at `ass_eq` to collect extra constraints, which then filter the result through
     * `get(ass_eq, 57, 64, 64, -1, 0)`. `db.def` is reset to null after each run.
     */
    boolean executeDivide(Association request) throws IOException {
        Expression exp1, exp2, exp3;
        boolean b;

        exp1 = (Expression) this.list.getFirst();
        exp2 = (Expression) this.list.getNext();
        exp3 = (Expression) this.list.getNext();

        DataBase db = this.stm.ss.db;
        Association ass_eq = new Association();

        if (exp3 == null) {
            // "x/": x must give a result with sense0 64, and its instances are selected.
            if (exp2.index == NONE) {
                if ((b = exp1.execute(request))) {
                    b = exp1.ass.getSense0() == 64;
                }
                Association mul = exp1.ass;
                exp1.ass = null;
                if (!b) {
                    return false;
                }
                this.ass = db.selectInstance(mul);
            } else if (exp1.index == NONE) {
                db.def = ass_eq;
                b = executeColon(request);
                db.def = null;
                if (!b) {
                    return false;
                }
                if (ass_eq.has()) {
                    this.ass = this.ass.get(ass_eq, 57, 64, 64, -1, 0);
                }
            } else {
                if (!executeColon(request)) {
                    return false;
                }
                if ((b = exp1.execute(request))) {
                    b = exp1.ass.getSense0() == 64;
                }
                Association mul = exp1.ass;
                exp1.ass = null;
                if (b) {
                    this.ass = this.ass.getValue(mul);
                } else {
                    this.ass = null;
                }
            }
            return yields1();
        }

        // "/y/": the trailing empty operand is taken off so the list runs as a colon chain reduced
        // to a class, and it is put back on every path so the tree stays intact for printing and
        // re-execution.
        if (exp1.index == NONE && exp3.index == NONE) {
            this.list.remove();

            db.def = ass_eq;
            if ((b = executeColon(request))) {
                b = deriveClass();
            }
            db.def = null;

            if (!b) {
                this.list.add(this.copula.look, exp3);
                return false;
            }
            if (ass_eq.has()) {
                this.ass = this.ass.get(ass_eq, 57, 64, 64, -1, 0);
            }
            if (!this.ass.has()) {
                yields1();
                this.list.add(this.copula.look, exp3);
                return false;
            }
            this.list.add(this.copula.look, exp3);
            this.ass = db.selectInstance(this.ass);
            return yields1();
        }

        // "x/y/z": x becomes a class with sense 57 and serves as the request for z. z's instances
        // are filtered by the constraints, and their values are taken from x.
        if ((b = exp1.execute(request))) {
            b = exp1.deriveClass();
        }
        if (!b) {
            return false;
        }
        Association mul = exp1.ass;
        mul.setSense(57);
        exp1.ass = null;

        db.def = ass_eq;
        if ((b = exp3.execute(mul))) {
            b = exp3.deriveInstance();
        }
        db.def = null;

        if (!b) {
            return false;
        }

        this.ass = exp3.ass;
        if (ass_eq.has()) {
            this.ass = exp3.ass.get(ass_eq, 57, 64, 64, -1, 0);
        }
        exp3.ass = null;
        if (!this.ass.has()) {
            //report the failure without the first operand
            this.list.getFirst();
            this.list.remove();
            yields1();
            this.list.getFirst();
            this.list.insert(exp1);
            return false;
        }
        this.ass = this.ass.getValue(mul);
        return yields1();
    }

    boolean executeLeftSlash(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getFirst();
        Expression exp2 = (Expression) this.list.getNext();
        char c = 0;
        //the last operand and its symbol
        while (exp2 != null) {
            c = (char) this.list.getType();
            if (!this.list.hasNext()) {
                break;
            }
            exp2 = (Expression) this.list.getNext();
        }
        if (!exp2.execute(request)) {
            return false;
        }
        this.ass = exp2.ass;
        exp2.ass = null;
        // With an empty first operand the symbol only sets resolution: `\` gives -1 and `|` gives
        // 1. Otherwise `\` takes the name, and `|` reduces to instances and then takes the
        // meaning.
        if (exp1.index == NONE) {
            if (c == '\\') {
                this.ass.setResolution(-1);
            } else if (c == '|') {
                this.ass.setResolution(1);
            }
        } else {
            if (c == '\\') {
                this.ass = this.ass.getName();
            } else if (c == '|') {
                if (!deriveInstance(true)) {
                    return false;
                }
                this.ass = this.ass.getMean();
            }
        }
        return yields1();
    }

    /**
     * Path navigation: the first operand gives the starting instances. Each later step moves to
     * values for `|` or names for `\`, then narrows by that step's operand: an ellipsis keeps the
     * 56-connected nodes, an empty operand keeps everything, and any other operand is executed and
     * used as a filter. An empty intermediate result stops the path.
     */
    boolean executeRightSlash(Association request) throws IOException {

        boolean b;

        Expression exp1 = (Expression) this.list.getFirst();

        if ((b = exp1.execute(request))) {
            b = exp1.deriveInstance();
        }
        if (!b) {
            return false;
        }

        this.ass = exp1.ass;
        exp1.ass = null;

        exp1 = (Expression) this.list.getNext();
        while (exp1 != null) {
            char r = (char) this.list.getType();
            if (r == '|') {
                this.ass = this.ass.getValues();
            } else if (r == '\\') {
                this.ass = this.ass.getNames();
            }
            if (!this.ass.has()) {
                break;
            }
            if (exp1.index != NONE) {
                if (exp1.index == ELLIPSIS) {
                    this.ass = this.ass.get(56);
                } else {
                    // A `|` step's operand runs under `PN.aNull` and is compared by its values. A
                    // `\` step's operand runs under the outer request. Either failure leaves `ass`
                    // null, so yields1 reports it.
                    if (r == '|') {
                        if (!exp1.execute(PN.aNull)) {
                            this.ass = null;
                            return false;
                        }
                        exp1.ass = exp1.ass.getValues();
                    } else if (r == '\\' && !exp1.execute(request)) {
                        this.ass = null;
                        break;
                    }
                    this.ass = this.ass.get(exp1.ass);
                    exp1.ass = null;
                }
            }
            exp1 = (Expression) this.list.getNext();
        }
        return yields1();
    }

    boolean executeExtraction(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getLast();

        // For a base, `~` closes it and any other look opens it for use. False is returned because
        // no association results.
        if (exp1.index == BASE) {
            if (this.copula.look == '~') {
                //close base
                this.stm.ss.closeBase(this.stm.sNewBase);
            } else {
                //open base for use
                this.stm.ss.openUse(this.stm.sNewBase);
            }
            return false;
        }

        if (!exp1.execute(request)) {
            return false;
        }
        this.ass = exp1.ass;
        exp1.ass = null;
        return true;
    }

    boolean executeDeclaration(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getFirst();

        // Declaring a base opens it new with `~` and for modification otherwise.
        if (exp1.index == BASE) {
            if (this.copula.look == '~') {
                this.stm.ss.openNew(this.stm.sNewBase);
            } else {
                this.stm.ss.openModify(this.stm.sNewBase);
            }
            return false;
        }

        // A bare multitude with no request is cleared by `~`, and the outcome goes through
        // `yields`.
        if (request == null && exp1.index == MULTITUDE) {
            if (this.copula.look == '~') {
                exp1.ass = mul(exp1.cnc.toString());
                exp1.ass.clear();
            }
            return yields();
        }

        if (!exp1.execute(request)) {
            return false;
        }
        // `~` on any other operand reduces it to a class and deletes that class, and returns
        // false. A plain declaration passes its operand's result through.
        if (this.copula.look == '~') {
            if (exp1.deriveClass()) {
                this.stm.ss.db.deleteClass(exp1.ass);
            }
            return false;
        } else {
            this.ass = exp1.ass;
            exp1.ass = null;
            return true;
        }
    }

    /**
     * Removes things from the first operand, dispatching on each later operand's shape. A
     * parenthesis term with an empty head removes relations, a colon with an empty head (":x")
     * removes a class, a bare multitude loses instances, and anything else removes an identity. It
     * stops as soon as the target is empty. A plain description returns quietly instead of
     * reporting an empty result.
     */
    boolean executeSubtruction(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getFirst();

        if (request == null && exp1.index == MULTITUDE) {
            exp1.ass = this.mul(exp1.cnc.toString());
        } else {
            if (!exp1.execute(request)) {
                return false;
            }
        }

        Long1 mem = Memory.init();

        Expression exp = (Expression) this.list.getNext();
        while (exp != null) {
            if (exp.list.getFirst() != null
                    && ((Expression) exp.list.getFirst()).index == NONE
                    && exp.index == PARENTHESIS_TERM) {
                exp1.subtructionOfRelation(exp);
            } else if (exp.list.getFirst() != null
                    && ((Expression) exp.list.getFirst()).index == NONE
                    && exp.index == COLON) {
                exp1.subtructionOfClass(exp);
            } else if (request == null && exp1.index == MULTITUDE) {
                exp1.subtructionFromMultitude(exp);
            } else {
                exp1.subtructionFromConception(request, exp);
            }
            exp.ass = null;
            if (!exp1.ass.has()) {
                break;
            }
            controlMemory(mem);
            exp = (Expression) this.list.getNext();
        }

        if (request == null && exp1.index == MULTITUDE) {
            this.ass = exp1.ass.get();
        } else {
            this.ass = exp1.ass;
        }
        exp1.ass = null;

        if (this.feature != DESCRIPTIVE) {
            return yields1();
        } else {
            return this.ass.has();
        }
    }

    /**
     * Mirror of subtraction that adds instead: relations, classes, multitude members or identities
     * are inserted into the first operand. It does not stop early on an empty target.
     */
    boolean executeAssignement(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getFirst();
        if (request == null && exp1.index == MULTITUDE) {
            exp1.ass = mul(exp1.cnc.toString());
        } else if (!exp1.execute(request)) {
            return false;
        }

        Long1 mem = Memory.init();

        this.list.getFirst();
        Expression exp = (Expression) this.list.getNext();
        while (exp != null) {
            if (exp.list.getFirst() != null
                    && ((Expression) exp.list.getFirst()).index == NONE
                    && exp.index == PARENTHESIS_TERM) {
                exp1.assignementOfRelation(exp);
            } else if (exp.list.getFirst() != null
                    && ((Expression) exp.list.getFirst()).index == NONE
                    && exp.index == COLON) {
                exp1.assignementOfClass(exp);
            } else if (request == null && exp1.index == MULTITUDE) {
                exp1.assignementToMultitude(exp);
            } else {
                exp1.assignementToConception(request, exp);
            }
            exp.ass = null;
            controlMemory(mem);
            exp = (Expression) this.list.getNext();
        }

        if (request == null && exp1.index == MULTITUDE) {
            this.ass = exp1.ass.get();
        } else {
            this.ass = exp1.ass;
        }
        exp1.ass = null;

        if (this.feature != DESCRIPTIVE) {
            return yields1();
        } else {
            return this.ass.has();
        }
    }

    /**
     * Collects the schema from the term groups, where elements that fail to execute are skipped.
     * An empty element anywhere removes every relation of the target at once.
     */
    void subtructionOfRelation(Expression exp) throws IOException {

        Expression exp1, exp2;
        PList l1, failed;
        Long1 mem;

        l1 = exp.list;
        l1.getFirst();
        exp2 = (Expression) exp.list.getNext();
        l1 = new PList();
        failed = new PList();
        mem = Memory.init();
        while (exp2 != null) {
            PList l = exp2.list;
            exp1 = (Expression) l.getFirst();
            while (exp1 != null) {
                if (exp1.index == NONE) {
                    //an empty schema removes all relations
                    this.stm.ss.db.deleteRelation(this.ass);
                    return;
                }
                if (exp1.execute(null)) {
                    l1.add(59, exp1.ass);
                    exp1.ass = null;
                    failed.add(exp1);
                    Memory.control(mem, this.ass, l1);
                }
                exp1 = (Expression) l.getNext();
            }
            exp2 = (Expression) exp.list.getNext();
        }
        // Only the relations matching the selected property schema are removed. Elements
        // `selectPropertySchema` leaves in `failed` are reported without stopping the removal.
        l1 = this.stm.ss.db.selectPropertySchema(this.ass, l1, failed);
        if (!failed.isEmpty()) {
            warnFail(" ~ ", failed, "Non-existent schema");
        }
        if (l1 != null) {
            this.stm.ss.db.deleteRelation(this.ass, l1);
        }
    }

    /**
     * An empty element adds a null schema slot, is listed in `failed` like the executed elements,
     * and ends its group.
     */
    void assignementOfRelation(Expression exp) throws IOException {

        PList l1 = exp.list;
        Expression exp1, exp2;
        l1.getFirst();
        exp2 = (Expression) exp.list.getNext();
        l1 = new PList();
        PList failed = new PList();
        Long1 mem = Memory.init();
        while (exp2 != null) {
            PList l = exp2.list;
            exp1 = (Expression) l.getFirst();
            while (exp1 != null) {
                if (exp1.index == NONE) {
                    l1.add(59, null);
                    failed.add(exp1);
                    break;
                }
                if (exp1.execute(null)) {
                    l1.add(59, exp1.ass);
                    exp1.ass = null;
                    failed.add(exp1);
                    Memory.control(mem, this.ass, l1);
                }
                exp1 = (Expression) l.getNext();
            }
            exp2 = (Expression) exp.list.getNext();
        }
        l1 = this.stm.ss.db.insertSchema(this.ass, l1, failed);
        if (!failed.isEmpty()) {
            warnFail(" = ", failed, "Non-describable schema");
        }
        if (l1 != null) {
            this.stm.ss.db.insertRelation(this.ass, l1);
        }
    }

    /**
     * The empty head of ":x" is taken out so the rest runs as a plain expression. The target's
     * sense is set to 57 for the class deletion and restored afterwards, and the head is put back
     * so the tree stays intact.
     */
    void subtructionOfClass(Expression exp) throws IOException {

        Memory.init();
        Expression exp1;

        //the leading empty operand is taken out while executing
        exp1 = (Expression) exp.list.getFirst();
        exp.list.remove();
        if (exp.execute(null)) {
            if (exp.deriveInstance(true)) {
                int sense = this.ass.getSense();
                this.ass.setSense(57);
                this.stm.ss.db.deleteClass(this.ass, exp.ass);
                this.ass.setSense(sense);
                exp.ass = null;
            }
        }
        exp.list.getFirst();
        exp.list.insert(exp1);
    }

    /**
     * Same steps as subtructionOfClass, but the class is inserted instead of deleted.
     */
    void assignementOfClass(Expression exp) throws IOException {

        Memory.init();
        Expression exp1;

        exp1 = (Expression) exp.list.getFirst();
        exp.list.remove();
        if (exp.execute(null)) {
            if (exp.deriveInstance(true)) {
                int sense = this.ass.getSense();
                this.ass.setSense(57);
                this.stm.ss.db.insertClass(this.ass, exp.ass);
                this.ass.setSense(sense);
                exp.ass = null;
            }
        }
        exp.list.getFirst();
        exp.list.insert(exp1);
    }

    /**
     * The operand's instances are cleared from the session multitude. A failing operand is
     * ignored.
     */
    void subtructionFromMultitude(Expression exp) throws IOException {
        if (exp.execute(null)) {
            if (exp.deriveInstance(true)) {
                this.ass.clear(exp.ass);
            }
        }
    }

    /**
     * The operand's instances are added to the session multitude through `set`. A failing operand
     * is ignored.
     */
    void assignementToMultitude(Expression exp) throws IOException {
        if (exp.execute(null)) {
            if (exp.deriveInstance(true)) {
                this.ass.set(exp.ass);
            }
        }
    }

    /**
     * Removes the identity between the target and the operand only when a schema links them, and
     * reports "Unknown schema" otherwise.
     */
    void subtructionFromConception(Association request, Expression exp)
            throws IOException {

        if (!exp.execute(request)) {
            return;
        }

        if (this.stm.ss.db.selectSchema(this.ass, exp.ass) == null) {
            warnFail('~', exp, "Unknown schema");
        } else {
            this.stm.ss.db.deleteIdentity(this.ass, exp.ass);
        }
    }

    /**
     * A null schema is reported as a conflict. An empty schema list inserts nothing. Otherwise
     * content and identity are inserted.
     */
    void assignementToConception(Association request, Expression exp)
            throws IOException {

        if (!exp.execute(request)) {
            return;
        }

        PList l = this.stm.ss.db.insertSchema(this.ass, exp.ass);
        if (l == null) {
            warnFail('=', exp, "Conflicting schema");
        } else if (!l.isEmpty()) {
            this.stm.ss.db.insertContentByIdentity(this.ass, exp.ass);
            this.stm.ss.db.insertIdentity(this.ass, exp.ass);
        }
    }

    /**
     * Starts from the first operand's instances and clears every later operand's result from them.
     * yields1 after each step makes the comparison fail, with a report, once nothing remains.
     * Operands that fail to execute are skipped.
     */
    boolean executeInEquality(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getFirst();
        if (!exp1.execute(request)) {
            return false;
        }
        if (!exp1.deriveInstance(true)) {
            return false;
        }
        this.ass = exp1.ass;
        exp1.ass = null;

        Long1 mem = Memory.init();
        Expression exp = (Expression) this.list.getNext();
        while (exp != null) {
            if (exp.execute(request)) {
                this.ass.clear(exp.ass);
                exp.ass = null;
                if (!yields1()) {
                    return false;
                }
                controlMemory(mem);
            }
            exp = (Expression) this.list.getNext();
        }
        return true;
    }

    /**
     * Combines the results pairwise with `exp.ass.get(this.ass)`. When neither side has sense 64,
     * the combined sense is 121 if either side has 121, and 57 otherwise. A failing operand, or an
     * empty combination, fails the whole comparison.
     */
    boolean executeEquality(Association request) throws IOException {

        Expression exp1 = (Expression) this.list.getFirst();
        if (!exp1.execute(request)) {
            return false;
        }
        this.ass = exp1.ass;
        exp1.ass = null;

        Long1 mem = Memory.init();
        Expression exp = (Expression) this.list.getNext();
        while (exp != null) {
            if (!exp.execute(request)) {
                this.ass = null;
                return false;
            }
            Association new_ass = exp.ass.get(this.ass);
            int leftSense = this.ass.getSense(),
                    rightSense = exp.ass.getSense();
            if (leftSense != 64
                    && rightSense != 64) {
                if (leftSense != 121
                        && rightSense != 121) {
                    new_ass.setSense(57);
                } else {
                    new_ass.setSense(121);
                }
            }
            this.ass = new_ass;
            exp.ass = null;
            if (!yields1()) {
                return false;
            }
            controlMemory(mem);
            exp = (Expression) this.list.getNext();
        }
        return true;
    }

    /**
     * Comma items merge exactly like brace elements.
     */
    boolean executeComma(Association request) throws IOException {
        return executeBrace(request);
    }

    /**
     * Reports an Error at the start of this node; warnErr1 reports at its end, and warnErr at an
     * explicit position.
     */
    void warnErr0(String errTxt) {
        new Error(this.stm, this.begin, errTxt);
    }

    void warnErr1(String errTxt) {
        new Error(this.stm, this.end, errTxt);
    }

    void warnErr(String errTxt, int pos) {
        new Error(this.stm, pos, errTxt);
    }

    /**
     * Same three positions as the Error helpers, but each reports a Failure.
     */
    void warnFail0(String errTxt) {
        new Failure(this.stm, this.begin, errTxt);
    }

    void warnFail1(String errTxt) {
        new Failure(this.stm, this.end, errTxt);
    }

    void warnFail(String errTxt, int pos) {
        new Failure(this.stm, pos, errTxt);
    }

    /**
     * The message is this expression's text, plus " - " and the note when the note is non-empty.
     */
    void warnFail(String s) {
        StringBuffer sb = new StringBuffer();
        this.toStringBuffer(sb);
        if (s.length() > 0) {
            sb.append(" - ").append(s);
        }
        new Failure(this.stm, this.begin, sb.toString());
    }

    /**
     * Prefixes the message with the colon chain, taken from `this.eContext` rather than from `e2`.
     */
    void warnFail(Expression e2, String s) {
        StringBuffer sb = new StringBuffer();
        contextToStringBuffer(sb);
        this.toStringBuffer(sb);
        if (s.length() > 0) {
            sb.append(" - ").append(s);
        }
        new Failure(this.stm, this.begin, sb.toString());
    }

    /**
     * Message of the form "context x op y - note", for example "a = b - Conflicting schema".
     */
    void warnFail(char op, Expression e2, String s) {
        StringBuffer sb = new StringBuffer();
        contextToStringBuffer(sb);
        this.toStringBuffer(sb);
        sb.append(" ").append(op).append(" ");
        e2.toStringBuffer(sb);
        if (s.length() > 0) {
            sb.append(" - ").append(s);
        }
        new Failure(this.stm, this.begin, sb.toString());
    }

    /**
     * Lists the operands in `pl` inside parentheses after the separator. With separator " = " and
     * note "N" this gives "x = (a, b)  - N". With an empty separator it gives "x(a, b)  - N".
     */
    void warnFail(String s, PList pl, String log) {
        StringBuffer sb = new StringBuffer();
        contextToStringBuffer(sb);
        this.toStringBuffer(sb);
        sb.append(s);
        sb.append("(");
        Expression exp2 = (Expression) pl.getFirst();
        while (exp2 != null) {
            exp2.toStringBuffer(sb, false);
            if (pl.hasNext()) {
                sb.append(", ");
            }
            exp2 = (Expression) pl.getNext();
        }
        sb.append(") ");
        if (log.length() > 0) {
            sb.append(" - ").append(log);
        }
        new Failure(this.stm, this.begin, sb.toString());
    }

    /**
     * Gathers the `eContext` chain into a list with PList insert, then prints each entry followed
     * by ":". The first entry is always printed, and later empty entries are skipped.
     */
    void contextToStringBuffer(StringBuffer sb) {
        PList el = new PList();
        Expression e = this.eContext;
        while (e != null) {
            el.insert(e);
            e = e.eContext;
        }
        boolean b = true;
        e = (Expression) el.getFirst();
        while (e != null) {
            if (b) {
                b = false;
            } else if (e.index == NONE) {
                e = (Expression) el.getNext();
                continue;
            }
            e.toStringBuffer(sb);
            sb.append(":");
            e = (Expression) el.getNext();
        }
    }

    /**
     * Success means a non-empty result. An empty result is reset to null, and it is reported only
     * when `feature` is not exactly DESCRIPTIVE, so plain descriptions fail silently. yields1
     * behaves the same but puts the context chain into the message.
     */
    boolean yields() throws IOException {

        if (this.ass != null && this.ass.has()) {
            return true;
        }
        this.ass = null;
        if (this.feature != DESCRIPTIVE) {
            warnFail("");
        }
        return false;
    }

    boolean yields1() throws IOException {
        if (this.ass != null && this.ass.has()) {
            return true;
        }
        this.ass = null;
        if (this.feature != DESCRIPTIVE) {
            warnFail(this.eContext, "");
        }
        return false;
    }

    /**
     * Passes the base and the current result to Memory.control after each step of a loop, which
     * these loops do throughout.
     */
    void controlMemory(Long1 mem) throws IOException {
        Memory.control(mem, this.stm.ss.db.base, this.ass);
    }

    void controlMemory(Long1 mem, Association request) throws IOException {
        Memory.control(mem, this.stm.ss.db.base, this.ass, request);
    }

    /**
     * When memory is full: the database is stored, then the current result, then every operand's
     * pending result, and then memory is optimized.
     */
    void controlMemory(Long1 mem, PList pl) throws IOException {
        if (!Memory.filled(mem)) {
            return;
        }

        this.stm.ss.db.store();
        if (this.ass != null) {
            this.ass.store();
        }
        //copy needed to evade problems in the middle of enumeration
        pl = (PList) pl.clone();
        Expression e = (Expression) pl.getFirst();
        while (e != null) {
            if (e.ass != null) {
                e.ass.store();
            }
            e = (Expression) pl.getNext();
        }

        Memory.optimize(mem);
    }

    /**
     * Same as the list variant, and the request is stored as well.
     */
    void controlMemory(Long1 mem, Association request, PList pl) throws IOException {
        if (!Memory.filled(mem)) {
            return;
        }

        this.stm.ss.db.store();
        if (this.ass != null) {
            this.ass.store();
        }
        if (request != null) {
            request.store();
        }
        //copy needed to evade problems in the middle of enumeration
        pl = (PList) pl.clone();
        Expression e = (Expression) pl.getFirst();
        while (e != null) {
            if (e.ass != null) {
                e.ass.store();
            }
            e = (Expression) pl.getNext();
        }

        Memory.optimize(mem);
    }

    /**
     * Same again, with one more association stored before optimizing.
     */
    void controlMemory(Long1 mem, Association request, Association asso2, PList pl)
            throws IOException {
        if (!Memory.filled(mem)) {
            return;
        }

        this.stm.ss.db.store();
        if (this.ass != null) {
            this.ass.store();
        }
        if (request != null) {
            request.store();
        }
        if (asso2 != null) {
            asso2.store();
        }
        //copy needed to evade problems in the middle of enumeration
        pl = (PList) pl.clone();
        Expression e = (Expression) pl.getFirst();
        while (e != null) {
            if (e.ass != null) {
                e.ass.store();
            }
            e = (Expression) pl.getNext();
        }

        Memory.optimize(mem);
    }

    /**
     * Recursively drops every result held in this subtree, so nothing from a failed run is reused.
     */
    void freeInnerExpression() {
        this.ass = null;
        Expression e = (Expression) this.list.getFirst();
        while (e != null) {
            e.freeInnerExpression();
            e = (Expression) this.list.getNext();
        }
    }

    void toStringBuffer(StringBuffer sb) {
        toStringBuffer(sb, true);
    }

    /**
     * Rebuilds source-like text for messages. An empty node prints nothing. Leaf specifications
     * print "$type datum", with quotes when the span ended in one. Other leaves print their raw
     * span. Operators print their open symbol, their operands joined by a kind-dependent
     * separator, and the closing symbol that matches the look.
     */
    void toStringBuffer(StringBuffer sb, boolean canBegin) {

        String delimeter = null;
        char c;
        Expression exp, exp1;

        if (canBegin) {
            canBegin = false;
        }
        if (this.index == NONE) {
            return;
        }
        if (this.list.isEmpty()) {
            // Kinds at or below SPECIFICATION are resolved specifications, so the resolved concept
            // is printed rather than the source text.
            if (this.index <= SPECIFICATION) {
                sb.append('$');
                if (this.type != null) {
                    sb.append(this.type).append(" ");
                }
                if (text.charAt(end - 1) != '\"'
                        && text.charAt(end - 1) != '\'') {
                    if (this.cnc != null) {
                        sb.append(this.cnc.toString());
                    }
                } else {
                    sb.append('\'');
                    if (this.cnc != null) {
                        sb.append(this.cnc.toString());
                    }
                    sb.append('\'');
                }
            } else {
                sb.append(this.text.substring(this.begin, this.end));
            }
        } else {
            // A procedure prints as "$type name(" followed by its arguments separated by commas.
            if (this.index == PROCEDURE) {
                sb.append('$');
                if (this.type != null) {
                    sb.append(this.type).append(" ");
                }
                sb.append(this.cnc.toString());
                sb.append(this.copula.look);
                delimeter = ", ";
            } else if (this.index == BRACE
                    || this.index == BRACKET
                    || this.index == PARENTHESIS) {
                sb.append(this.copula.look);
                delimeter = ", ";
            } else if (this.index == COMMA) {
                delimeter = ", ";
                delimeter = ", ";
            }
            exp = (Expression) this.list.getFirst();
            if (exp != null) {
                exp.toStringBuffer(sb, canBegin);
            }
            // Separators are read per operand through `getType`, so each operand is printed with
            // the symbol stored in front of it when its operand was added.
            while (this.list.hasNext()) {
                exp1 = (Expression) this.list.getNext();
                c = (char) this.list.getType();
                if (delimeter != null) {
                    sb.append(delimeter);
                } else if (this.index == SPACE) {
                    // Inside a phrase, an ellipsis is joined to the previous word without a space.
                    if (exp1.index != ELLIPSIS) {
                        sb.append(" ");
                    }
                } else if (this.index == PARENTHESIS_TERM) {
                    sb.append(" ");
                } else if (this.index == EQUALITY
                        || this.index == INEQUALITY) {
                    // Descriptive `=` is printed with spaces around the symbol, and the comparison
                    // form without spaces.
                    if ((this.feature & DESCRIPTIVE) != 0) {
                        //x = y
                        sb.append(" ").append(c).append(" ");
                    } else {
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
                exp1.toStringBuffer(sb, canBegin);
            }
            // The closing symbol follows from the look.
            if (this.copula.look == '{') {
                sb.append("}");
            } else if (this.copula.look == '[') {
                sb.append(']');
            } else if (this.copula.look == '(') {
                sb.append(')');
            }
        }
    }
}
