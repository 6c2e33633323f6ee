package Sav.Z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The bases a session has opened, by file name. A base opened by a
 * statement is closed at the end of its script; one opened by the
 * session's own methods is held until closeBase or close.
 */
class DataBaseHandler {

    /**
     * Keys are file names, with ".ass" already added where there was no extension.
     */
    Hashtable bases = new Hashtable();

    //the base of that name; "" is the current one
    DataBase find(String name, DataBase current, boolean modify) {
        // modify only matters when the entry is first made.
        if (name.length() == 0) {
            return current;
        }
        // Only the last path segment is checked for a '.': data becomes data.ass, dir.x/data
        // becomes dir.x/data.ass, a.b stays.
        if (name.substring(name.lastIndexOf('/') + 1).indexOf('.') < 0) {
            name += ".ass";
        }
        DataBase d = (DataBase) bases.get(name);
        if (d == null) {
            d = new DataBase(name, modify);
            bases.put(name, d);
        }
        return d;
    }

    DataBase open(String name, boolean modify, boolean held, DataBase current) throws IOException {
        DataBase d = find(name, current, modify);
        // open() leaves an open base as it is, so reopening in the other mode needs a close first.
        if (d.modify != modify) {
            d.close();
            d.modify = modify;
        }
        // Once held, a base stays held across later opens until close clears it.
        d.held |= held;
        d.open();
        return d;
    }

    void delete(String name, DataBase current) throws IOException {
        find(name, current, true).delete();
    }

    void close(String name, DataBase current) throws IOException {
        DataBase d = find(name, current, false);
        d.close();
        d.held = false;
    }

    void closeExecuted() throws IOException {
        for (Enumeration en = bases.elements(); en.hasMoreElements();) {
            DataBase d = (DataBase) en.nextElement();
            if (!d.held) {
                d.close();
            }
        }
    }

    void closeAll() throws IOException {
        for (Enumeration en = bases.elements(); en.hasMoreElements();) {
            ((DataBase) en.nextElement()).close();
        }
    }
}
