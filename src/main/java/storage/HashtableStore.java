package storage;

import hc.i_2;
import hc.n_2;
import hc.o_2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hashtable throws NullPointerException for a null key or item. Every other method needs f called
 * first.
 */
public class HashtableStore implements i_2 {
    public Hashtable table;

    @Override
    public n_2 b(String key) throws o_2 {
        return (n_2) table.get(key);
    }

    @Override
    public void clear() throws o_2 {
        table.clear();
    }

    @Override
    public void close() throws o_2 {
        table.clear();
    }

    @Override
    public Enumeration d() throws o_2 {
        return table.keys();
    }

    @Override
    public void f(String s, String s1) throws o_2 {
        // Ignores both arguments and replaces the table, so calling it again drops every stored
        // entry.
        table = new Hashtable();
    }

    @Override
    public boolean h(String key) throws o_2 {
        return table.containsKey(key);
    }

    @Override
    public void i(String key, n_2 item) throws o_2 {
        table.put(key, item);
    }

    @Override
    public void remove(String key) throws o_2 {
        table.remove(key);
    }
}
