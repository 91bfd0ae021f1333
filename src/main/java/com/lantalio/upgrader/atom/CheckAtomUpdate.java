package com.lantalio.upgrader.atom;

/** Replaces the server check when set on an AtomChecker. */
public interface CheckAtomUpdate {
    void checkAtomUpdate();
}
