package com.lantalio.atom.nbmphome.service;

import android.app.Service;

/**
 * 基础服务：the app's long-running services extend it.
 */
public abstract class NBBaseService extends Service {
}
