package com.lantalio.framework.suggestion;

/** A section of the suggestion list: its title (first) and its items (second). */
public class Pair<F, S> extends android.util.Pair<F, S> {

    public Pair(F first, S second) {
        super(first, second);
    }
}
