/*
 * Parses one statement of a script into an Expression tree and runs it. analyse resets the
 * statement's state, builds the tree with sequence, operand and join, which read tokens and
 * copulas from the text at pos, and then construes the tree. execute runs the tree only when
 * analysis left a root that is not NONE and found no errors. Errors counted on the statement
 * decide whether it runs; failures count what went wrong while it ran.
 */
package Sav.Z;

import java.io.IOException;
import java.util.Stack;

/**
 * One statement of a script: the text up to ';' (or '>' or the end),
 * parsed into the Expression tree that construe and execute walk.
 */
public class Statement implements Lexis {

    String text;
    int line;
    int begin, pos, end, next;
    Session ss;
    Script scr;
    Expression express, root;
    Copula copula, pending;
    Procedure proc;
    boolean modify;
    String sNewBase;
    int errors, failures;

    Statement(int line, String text, int pos) {
        this.line = line;
        this.text = text;
        begin = pos;
        end = text.length();
    }

    void analyse(Session ss) {
        this.ss = ss;
        // All parse state is reset, so calling analyse again on the same statement starts from
        // begin with no earlier errors.
        errors = 0;
        proc = null;
        root = null;
        modify = false;
        sNewBase = null;
        pos = begin;
        express = null;
        copula = null;
        Expression e = sequence(null);
        // Records where parsing stopped, so nextPos tells the script where the following statement
        // starts.
        next = pos;
        // An empty statement keeps its NONE root without being construed, and execute skips it.
        if (e.index == NONE) {
            root = e;
            return;
        }
        if (e.index == COMMA) {
            //only one procedure is kept by a statement
            root = e;
        }
        e.construe(null, DESCRIPTIVE);
        root = e;
    }

    void execute(Session ss) throws IOException {
        this.ss = ss;
        failures = 0;
        ss.current = this;
        // Runs only when analysis produced a real root with no errors; the current base is opened
        // before the tree executes.
        if (root != null && root.index != NONE && errors == 0) {
            ss.db.open();
            root.executeStatement();
            root.freeInnerExpression();
        }
        ss.current = null;
    }

    //operands and copulas up to the termination; an opener asks for its closer
    Expression sequence(Copula opener) {
        // Operator precedence: a copula with a lower index binds tighter. With a p b q c, if
        // p.index <= q.index the stack reduces to (a p b) q c; otherwise it becomes a p (b q c).
        Stack ops = new Stack(), args = new Stack();
        Expression x = operand();
        Copula c = pending;
        while (c.index != TERMINATION || (opener == null && c.look != ';')) {
            // At top level only ';' ends the statement; any other closer, such as a stray ')', is
            // reported and the scan goes on past it.
            if (c.index == TERMINATION) {
                new Error(this, c.position, "Unexpected '" + c.look + "'");
                c = new Copula(this);
                continue;
            }
            while (!ops.empty() && ((Copula) ops.peek()).index <= c.index) {
                x = join((Expression) args.pop(), (Copula) ops.pop(), x);
            }
            ops.push(c);
            args.push(x);
            copula = c;
            x = operand();
            c = pending;
        }
        while (!ops.empty()) {
            x = join((Expression) args.pop(), (Copula) ops.pop(), x);
        }
        if (opener == null) {
            return x;
        }
        // The closer must be the character three places after the opener in KEYS; a mismatch is an
        // error, and ZException stops the analysis.
        if (c.look != KEYS.charAt(opener.index + 3)) {
            new Error(this, opener.position, "Unclosed '" + opener.look + "'");
            throw new ZException();
        }
        // A bracket's content is always a COMMA expression, so a single item becomes a one-element
        // list.
        if (x.index != COMMA) {
            x = new Expression(this, new Copula(text, x.begin, COMMA, ','), x);
        }
        x.end = c.position;
        return x;
    }

    //a token with the tokens spaced after it, or a bracketed group
    Expression operand() {
        Expression tok = new Expression(this);
        express = tok;
        Expression opnd = tok;
        // Tokens from ELLIPSIS to WORD are wrapped in a SPACE expression so that the tokens spaced
        // after them join its list.
        if (tok.index >= ELLIPSIS && tok.index <= WORD) {
            opnd = new Expression(this, new Copula(text, tok.begin, SPACE, ' '), tok);
        }
        Copula c = new Copula(this);
        // Copulas up to PARENTHESIS continue the operand: a space adds the next token, and a
        // bracket parses a nested sequence.
        while (c.index <= PARENTHESIS) {
            copula = c;
            if (c.index == SPACE) {
                tok = new Expression(this);
                express = tok;
                opnd.list.add(' ', tok);
                opnd.end = tok.end;
            } else {
                Expression container = sequence(c);
                opnd = new Expression(this, opnd, c, container);
                // The container ends at its closer's position, so adding 1 takes the closing
                // bracket into the operand.
                opnd.end = container.end + 1;
                express = opnd;
                copula = c;
            }
            c = new Copula(this);
        }
        // The copula that ended the operand is left for sequence to read as the next operator.
        pending = c;
        return opnd;
    }

    //a repeated copula extends the same expression
    Expression join(Expression left, Copula op, Expression right) {
        // Repeats of the same copula extend one list, so a, b, c becomes one COMMA expression with
        // three items instead of nested pairs.
        if (left.index == op.index) {
            left.list.add(op.look, right);
            left.end = right.end;
            return left;
        }
        return new Expression(this, left, op, right);
    }

    int lineOf(int p) {
        int n = line;
        for (int i = begin; i < p && i < end; i++) {
            if (text.charAt(i) == '\n') {
                n++;
            }
        }
        return n;
    }

    boolean hasErrors() {
        return errors > 0;
    }

    boolean hasFailures() {
        return failures > 0;
    }

    int nextPos() {
        return next;
    }

    int getLineNumber() {
        return line;
    }

    int expressBegin() {
        // Before analysis sets root, the statement's own start is returned.
        return root != null ? root.begin : begin;
    }

    String rightExpression() {
        StringBuffer sb = new StringBuffer();
        if (root != null) {
            root.toStringBuffer(sb);
        }
        return sb.toString();
    }
}
