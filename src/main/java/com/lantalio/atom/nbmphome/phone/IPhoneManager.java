/*
 * Empty interface that declares no methods.
 */
package com.lantalio.atom.nbmphome.phone;

public interface IPhoneManager {
}
