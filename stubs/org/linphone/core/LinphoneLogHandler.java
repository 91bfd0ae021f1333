// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

/**
 * Receives the core's log lines. Levels: Debug 1, Trace 2, Info 4, Warn 8, Error 16, Fatal 32.
 */
public interface LinphoneLogHandler {
    void log(String loggerName, int level, String levelString, String msg, Throwable e);
}
