/*
 * The report's response; it adds no fields to its base result.
 */
package com.lantalio.atom.nbmphome.net.model.result;

/**
 * 通话事件上报（ccAction）的返回
 */
public class NBCcActionResult extends NBBaseResult {
    private static final long serialVersionUID = 1l;
}
