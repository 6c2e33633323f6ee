/*
 * Reads a semicolon-separated table into the base for the $readTable procedure. analyse only
 * checks the inline block and its header at analysis time. execute reads the inline block, a
 * single file, or each .tab file of a folder, and stops between files and rows once the commutator
 * is off. read enters the key column's header as a name under CONTENT, with the attribute headers
 * as its content, and then turns each row into a subject under the table with one set of values
 * per attribute column. columns and missing choose and check the column numbers for both passes.
 */
package Sav.Z;

import Sav.Parser.Fielder;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * A table read into the base by $readTable: a header line "Key; Attribute; ..."
 * and lines "key; value; value, value", from the block <...> after the
 * procedure, from a file, or from every .tab file of a folder.
 */
class Table implements Lexis {

    Procedure p;
    Statement stm;
    int line;

    Table(Procedure p) {
        this.p = p;
        stm = p.expr.stm;
    }

    //the position of '<' after the procedure, or -1
    int block() {
        int i = p.expr.end;
        // Any character at or below ' ', newlines and tabs included, is skipped before looking for
        // '<'.
        while (i < stm.text.length() && stm.text.charAt(i) <= ' ') {
            i++;
        }
        return i < stm.text.length() && stm.text.charAt(i) == '<' ? i : -1;
    }

    BufferedReader inline() {
        int b = block();
        // Callers need block() to have found a '<'; the text after it, up to the character before
        // the position passQuote returns, becomes the reader.
        return new BufferedReader(new StringReader(stm.text.substring(b + 1, Fielder.passQuote(stm.text, b, '>') - 1)));
    }

    void analyse() {
        try {
            if (block() < 0) {
                new Error(stm, p.expr.end, "Missing table <...>");
                return;
            }
            String[] header = next(inline());
            if (header == null) {
                new Error(stm, block(), "Missing table header");
                return;
            }
            // Checks the chosen columns against the header's length; a column outside it is
            // reported with its 1-based number.
            int missing = missing(columns(header.length), header.length);
            if (missing != -1) {
                new Error(stm, p.expr.begin, "Non-existent attribute number #" + missing);
            }
        } catch (IOException exc) {
            // I/O problems are recorded as errors at the block, not thrown out of analysis.
            new Error(exc, stm, block());
        }
    }

    void execute() throws IOException {
        if (p.file == null) {
            read(inline());
            return;
        }
        // A missing file is a failure, and ZException stops execution of the script.
        if (!p.file.exists()) {
            new Failure(stm, p.expr.begin, "Non-existent file " + p.fData);
            throw new ZException();
        }
        File[] files = p.file.isDirectory() ? p.file.listFiles() : new File[] {p.file};
        for (int i = 0; i < files.length && !p.ss.comm.isOff(); i++) {
            // A named file is read whatever its extension; inside a folder only names ending in
            // ".tab" are read.
            if (files[i] == p.file || files[i].getName().endsWith(".tab")) {
                BufferedReader br = new BufferedReader(new FileReader(files[i]));
                try {
                    read(br);
                } finally {
                    // Each reader is closed even when read throws.
                    br.close();
                }
            }
        }
    }

    //the key column and the attribute columns: the numbers given, or the first and the others
    int[] columns(int count) {
        // Script column numbers are 1-based and become 0-based here. With a 4-column header and no
        // numbers given, this yields [0,1,2,3]; with the key set to #3 it yields [2,0,1,3]; with
        // attributes #4 and #2 it yields [0,3,1].
        int key = p.eAttr0 == null ? 0 : p.eAttr0.cnc.toNumber() - 1;
        int size = p.attrList.isEmpty() ? count : p.attrList.size() + 1;
        // At least one slot is kept for the key, even when the header or the list is empty.
        int[] columns = new int[Math.max(size, 1)];
        columns[0] = key;
        Expression e = (Expression) p.attrList.getFirst();
        for (int i = 0, j = 1; j < size; i++) {
            if (e != null) {
                columns[j++] = e.cnc.toNumber() - 1;
                e = (Expression) p.attrList.getNext();
            } else if (i != key) {
                columns[j++] = i;
            }
        }
        return columns;
    }

    //the first column number the header does not have, or -1
    static int missing(int[] columns, int count) {
        for (int i = 0; i < columns.length; i++) {
            // Returns the 1-based number, so column index 5 in a 4-column header is reported as
            // #6.
            if (columns[i] < 0 || columns[i] >= count) {
                return columns[i] + 1;
            }
        }
        return -1;
    }

    //the fields of the next line that is not blank, or null
    String[] next(BufferedReader br) throws IOException {
        for (String s = br.readLine(); s != null; s = br.readLine()) {
            // Every line read counts, blank ones included, so the data line number matches the
            // input's own lines.
            p.ss.setDataLine(++line);
            // Lines holding only whitespace are skipped.
            if (s.trim().length() > 0) {
                return split(s, ';');
            }
        }
        return null;
    }

    static String[] split(String s, char delimiter) {
        Vector v = new Vector();
        Fielder f = new Fielder(s, delimiter);
        while (f.hasNext()) {
            // Field splitting and any quoting are left to Fielder with the given delimiter.
            v.add(f.nextField());
        }
        return (String[]) v.toArray(new String[0]);
    }

    void read(BufferedReader br) throws IOException {
        DataBase db = p.db;
        // The count restarts for each reader, so each file's lines are numbered from 1.
        line = 0;
        String[] header = next(br);
        // Empty input adds nothing to the base.
        if (header == null) {
            return;
        }
        int[] columns = columns(header.length);
        int missing = missing(columns, header.length);
        if (missing != -1) {
            new Failure(stm, p.expr.begin, "Non-existent attribute number #" + missing);
            throw new ZException();
        }
        int key = columns[0];
        Concept table = new Concept(header[key]);
        db.insertName(db.insertName(null, DataBase.CONTENT), table);
        for (int j = 1; j < columns.length; j++) {
            db.insertContent(table, new Concept(header[columns[j]]));
        }
        Association aTable = db.insertName(null, table);
        for (String[] row = next(br); row != null && !p.ss.comm.isOff(); row = next(br)) {
            // Rows that are too short to have the key, or whose key is empty, are skipped.
            if (key >= row.length || row[key].length() == 0) {
                continue;
            }
            Association subject = db.insertName(aTable, new Concept(row[key]));
            PList schema = new PList();
            for (int j = 1; j < columns.length; j++) {
                // Attribute columns past the end of a short row are left out of that subject's
                // schema.
                if (columns[j] >= row.length) {
                    continue;
                }
                Association attribute = db.insertName(null, new Concept(header[columns[j]]));
                Association values = new Association();
                // A cell such as "red, blue" gives two values, each entered as a name under its
                // attribute's association.
                String[] v = split(row[columns[j]], ',');
                for (int k = 0; k < v.length; k++) {
                    values.set(db.insertName(attribute, new Concept(v[k])));
                }
                schema.add(59, values);
            }
            // Under a header "Key; Age; Colour", the row "ann; 30; red, blue" makes subject ann
            // under Key, with Age {30} and Colour {red, blue}.
            db.insertRelation(subject, schema);
        }
    }
}
