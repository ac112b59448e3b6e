/*
 * Holds the details of one disconnection in final fields set once by the constructor and, when
 * run, forwards them in the same order to PushServiceHelper.reportDisconnect; as a Runnable it can
 * be run later or on another thread.
 */
package app.dispatch;

import com.xiaomi.push.service.XMPushService;

import logging.Logs;

/**
 * Passes a disconnection to PushServiceHelper.reportDisconnect, logging any failure.
 */
public final class DisconnectStatsTask implements Runnable {
  
  public final XMPushService service;
  public final String host;
  public final boolean isConnected;
  public final long startTime;
  public final int reason;
  public final long duration;
  public final int count;
  public final String message;
  public final int code;
  
  public DisconnectStatsTask(final XMPushService service, final String host, final boolean isConnected, final long startTime, final int reason, final long duration,
                             final int count, final String message, final int code) {
    this.service = service;
    this.host = host;
    this.isConnected = isConnected;
    this.startTime = startTime;
    this.reason = reason;
    this.duration = duration;
    this.count = count;
    this.message = message;
    this.code = code;
  }
  
  @Override
  public final void run() {
    try {
      PushServiceHelper.reportDisconnect(service, host, isConnected, startTime, this.reason, duration, count, message, code);
    } catch (Exception e) {
      // Any Exception from reporting ends here with only its message logged at debug level, so run
      // itself does not throw it; Errors still propagate.
      Logs.debug("DisconnectStatsSP onDisconnection exception: " + e.getMessage());
    }
  }
}
