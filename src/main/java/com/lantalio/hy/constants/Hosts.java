package com.lantalio.hy.constants;

import java.util.HashSet;
import java.util.Set;

/**
 * Known host suffixes
 */
public class Hosts
{
	private final static Set<String> HOSTS = new HashSet<>();
	private final static Set<String> COMPLETE_HOSTS = new HashSet<>();
    static
    {
        HOSTS.add(".qunar.com");
        HOSTS.add(".qunarzz.com");
        HOSTS.add(".qua.com");
        HOSTS.add(".ctrip.com");
        HOSTS.add(".ctripcorp.com");
        HOSTS.add(".11bee.com");
        HOSTS.add(".beiins.com");
        HOSTS.add(".partner.example");
        COMPLETE_HOSTS.add("qnr.io");
        COMPLETE_HOSTS.add("shop.example");
    }

	/**
     * A host is accepted when it matches a known suffix or a known complete host
	 */
	public static boolean hasHost(String host)
	{
		if (host == null)
		{
			return false;
		}
		for (String h : HOSTS)
		{
			// The leading dot makes this a suffix match, so "m.qunar.com" passes but "qunar.com"
			// and "xqunar.com" do not. The match is case-sensitive.
			if (host.endsWith(h))
			{
				return true;
			}
		}
		// Exact match only, so "qnr.io" passes but "a.qnr.io" does not.
		return COMPLETE_HOSTS.contains(host);
	}
}
