/*
 * Process-wide holder for the host's scheme dispatcher and its list of standalone schemes. Both
 * are null until set, so callers of the getters must handle null; a later set replaces the earlier
 * value.
 */
package com.lantalio.hy.util.scheme;

public class SchemeDispatcherControler {

    private static final SchemeDispatcherControler INSTANCE = new SchemeDispatcherControler();

    private IHySchemeDispatcher hySchemeDispatcher;

    private IHyStandaloneScheme hyStandaloneScheme;

    public static SchemeDispatcherControler getInstance() {
        return INSTANCE;
    }

    public void setHySchemeDispatcher(IHySchemeDispatcher hySchemeDispatcher) {
        this.hySchemeDispatcher = hySchemeDispatcher;
    }

    public IHySchemeDispatcher getHySchemeDispatcher() {
        return hySchemeDispatcher;
    }

    public void setHyStandaloneScheme(IHyStandaloneScheme hyStandaloneScheme) {
        this.hyStandaloneScheme = hyStandaloneScheme;
    }

    public IHyStandaloneScheme getHyStandaloneScheme() {
        return hyStandaloneScheme;
    }
}
