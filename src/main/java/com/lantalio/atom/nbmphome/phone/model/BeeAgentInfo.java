package com.lantalio.atom.nbmphome.phone.model;

/**
 * 蜂鸟Agent基本信息
 */
public class BeeAgentInfo {
}
