package com.lantalio.hy.util.scheme;

import java.util.List;

/**
 * Schemes of outside apps (e.g. weixin) that pages may open directly.
 */
public interface IHyStandaloneScheme {

    List<String> getSchemeList();
}
