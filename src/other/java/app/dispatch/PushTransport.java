/*
 * Combines an abstract byte transport, where subclasses supply read and write and readFully builds
 * complete reads on read, with static statistics helpers. startTiming stores a start time per key
 * in the shared StatsTimers.timers table, and endStatsRecord, which must follow it for the same
 * key, turns the elapsed time into a StatsEvent. recordFailure, recordException and recordStatus
 * build events on StatsManagerHolder.instance, while reportMessage and reportCommand derive a code
 * and size and pass them to reportTinyData.
 */
package app.dispatch;

import android.content.Context;
import android.text.TextUtils;

import codes.ErrorCodeMapper;
import com.xiaomi.push.service.Q_2;
import com.xiaomi.push.service.S_2;
import com.xiaomi.push.service.XMPushService;
import diagnostics.ErrorInfo;
import logging.Logs;
import report.PerfReport;
import text.Strings;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;

public abstract class PushTransport {
  public static long lastEventTime;
  public static volatile boolean enabled;
  
  /**
   * Unwraps a WrappedException to its wrapped throwable when present, then classifies by type:
   * SocketTimeoutException gives 105, UnknownHostException 107, and a SocketException the code of
   * the first phrase its message matches, in the order tested, or 199. Anything else gives 399 for
   * a WrappedException and 0 otherwise; e.g. a SocketException saying "connect failed:
   * ECONNREFUSED (Connection refused)" gives 103.
   */
  public static int errorCodeOf(Throwable error) {
    boolean isWrapped = error instanceof WrappedException;
    if (isWrapped) {
      Throwable cause = ((WrappedException) error).wrapped;
      if (cause != null) {
        error = cause;
      }
    }
    String errorMsg = error.getMessage();
    if (error.getCause() != null) {
      errorMsg = error.getCause().getMessage();
    }
    // A missing message matches no phrase below.
    if (errorMsg == null) {
      errorMsg = "";
    }
    if (error instanceof SocketTimeoutException) {
      return 105;
    } else if (error instanceof SocketException) {
      if (errorMsg.indexOf("Network is unreachable") != -1) {
        return 102;
      } else if (errorMsg.indexOf("Connection refused") != -1) {
        return 103;
      } else if (errorMsg.indexOf("Connection timed out") != -1)
      {
        return 105;
      } else if (errorMsg.endsWith("EACCES (Permission denied)")) {
        return 101;
      } else if (errorMsg.indexOf("Connection reset by peer") != -1) {
        return 109;
      } else if (errorMsg.indexOf("Broken pipe") != -1) {
        return 110;
      } else if (errorMsg.indexOf("No route to host") != -1) {
        return 104;
      } else if (errorMsg.endsWith("EINVAL (Invalid argument)")) {
        return 106;
      } else {
        return 199;
      }
    } else if (error instanceof UnknownHostException) {
      return 107;
    } else if (isWrapped) {
      return 399;
    }
    return 0;
  }
  
  /**
   * Synchronized on the class like startTiming, so both use the timers table under one lock. The
   * value is the milliseconds since startTiming for this key, e.g. started at 1000 and ended at
   * 1250 gives 250; the key is then removed, so a second call only logs a warning, and a negative
   * networkType leaves the network type unset.
   */
  public static synchronized void endStatsRecord(int key, int networkType, String message) {
		long now = System.currentTimeMillis();
		Hashtable timers = StatsTimers.timers;
		if (timers.containsKey(Integer.valueOf(key))) {
			StatsManager statsManager = StatsManagerHolder.instance;
			StatsEvent statsEvent = statsManager.newEvent();
			statsEvent.setKey(key);
			statsEvent.value = ((int) (now - ((Long) timers.get(Integer.valueOf(key))).longValue()));
			statsEvent.flags.set(2, true);
			statsEvent.message = message;
			if (networkType > -1) {
				statsEvent.setNetworkType(networkType);
			}
			statsManager.record(statsEvent);
			timers.remove(Integer.valueOf(key));
		} else {
			Logs.warning("stats key not found");
		}
	}
	
	/**
	 * A positive networkStatus is recorded under key 10000 with the status as value; zero or less
	 * takes key and description from the IOException instead. Network type is 1 on Wi-Fi, 0
	 * otherwise, and set only while a connection exists.
	 */
	public static void recordFailure(int networkStatus, IOException error, String message) {
		StatsManager statsManager = StatsManagerHolder.instance;
		StatsEvent newEvent = statsManager.newEvent();
		
		if (StatsManager.currentConnection() != null) {
			XMPushService xmPushService = StatsManager.currentConnection().service;
			newEvent.setNetworkType(NetworkUtils.isWifi(xmPushService) ? 1 : 0);
		}
		if (networkStatus > 0) {
			newEvent.setKey(10000);
			newEvent.message = message;
			newEvent.value = networkStatus;
			newEvent.flags.set(2, true);
			statsManager.record(newEvent);
		} else {
			try {
				// A NullPointerException anywhere in this branch is swallowed and no event is
				// recorded.
				ErrorInfo errorInfo = ProtocolUtils.getErrorInfo(error);
				newEvent.setKey(ErrorCodeMapper.toStatsCode(errorInfo.code));
				newEvent.errorCode = errorInfo.description;
				newEvent.message = message;
				statsManager.record(newEvent);
			} catch (NullPointerException ignored) {
			}
		}
	}
  
  /**
   * Non-positive codes or sizes are dropped, as is the UploadTinyData code, and the cached network
   * type is queried again on each call while it is still -1. Latency is the size times 13 for type
   * 0 or 11 otherwise, divided by 10 in integers: size 100 gives 130 or 110.
   */
  public static void reportTinyData(Context context, int code, String action, int size) {
    if (code <= 0 || size <= 0) {
      return;
    }
    if (NetworkTypeCache.networkType == -1) {
      NetworkState networkState = NetworkUtils.getCurrentNetwork();
      NetworkTypeCache.networkType = networkState == null ? -1 : networkState.getType();
    }
    int networkType = NetworkTypeCache.networkType;
    // stays -1 while the network type is unknown, so nothing is reported
    int reportSize = -1;
    if (networkType != -1) {
      reportSize = size * (networkType == 0 ? 13 : 11) / 10;
    }
    if (code != ActionUtils.getId(ActionType.UploadTinyData)) {
      StatsClient statsClient = StatsClient.getInstance(context.getApplicationContext());
      long latency = reportSize;
      if (code >= 0 && latency >= 0L) {
        PerfReport report = new PerfReport();
        report.product = 1000;
        report.reportType = 1000;
        report.interfaceId = "P100000";
        report.code = code;
        report.count = 1L;
        report.latency = latency;
        report.action = action;
        report.sdkVersion = "5_9_9-C";
        statsClient.record(report);
      }
    }
  }
  
  /**
   * Creates a BindAction in the binding status, not yet done, and appends it to the connection's o
   * list; its startTime comes from service.a_18() only after it is added.
   */
  public static void queueBinding(XMPushService service, Q_2 connection) {
    BindAction localBVa = new BindAction();
    localBVa.done = false;
    localBVa.service = service;
    localBVa.status = S_2.binding;
    localBVa.client = connection;
    connection.o.add(localBVa);
    localBVa.startTime = service.a_18();
  }
  
  public static void recordStatus(String message, int key, int value, int networkType) {
    StatsManager statsManager = StatsManagerHolder.instance;
    StatsEvent event = statsManager.newEvent();
    event.type = 0;
    event.flags.set(0, true);
    event.setKey(key);
    event.value = value;
    event.flags.set(2, true);
    event.message = message;
    event.setNetworkType(networkType);
    statsManager.record(event);
  }
  
  /**
   * Returns without reporting when context or the message type is missing. A positive type id is
   * offset by 1000, e.g. 5 becomes 1005, otherwise -1, which reportTinyData ignores; a
   * non-positive inGauge is replaced by the payload length, or 0 without a payload.
   */
  public static void reportMessage(String action, Context context, PushMessage message, int inGauge) {
    if (context == null) {
      return;
    }
    MessageType msgType = message.messageType;
    if (msgType == null) {
      return;
    }
    int id = msgType.id;
    if (id > 0) {
      id += 1000;
    } else {
      id = -1;
    }
    int sizeGauge;
    if (inGauge <= 0) {
    	sizeGauge = 0;
      byte[] payload = PushServiceHelper.getPayload(message);
      if (payload != null) {
        sizeGauge = payload.length;
      }
    } else {
      sizeGauge = inGauge;
    }
    reportTinyData(context, id, action, sizeGauge);
  }
  
  /**
   * Picks a code id2, starting at -1, through MessageTypeSwitch.cases indexed by ordinal; any case
   * leaving -1, the default included, reports nothing. Cases 1 to 10 offset a positive id by 1000,
   * e.g. 3 gives 1003, and inGauge is passed on unchanged.
   */
  public static void reportCommand(String action, Context context, StructBase base, MessageType messageType, int inGauge) {
    String userAction;
    int id = messageType.id;
    int id2 = -1;
    switch(MessageTypeSwitch.cases[messageType.ordinal()]) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        if (id > 0) {
          id2 = id + 1000;
        }
        break;
      // A NotificationCommand uses its recognised action's id, else the offset type id; a
      // NotificationMessage with a recognised action replaces id with that action's id, not
      // offset; a logged parse exception falls through to id2 = id.
      case 11:
        if (id > 0) {
          id += 1000;
        } else {
          id = -1;
        }
        if (base != null) {
          try {
            if (base instanceof NotificationCommand) {
              userAction = ((NotificationCommand) base).action;
              if (!TextUtils.isEmpty(userAction) && ActionUtils.getId(ActionUtils.parseAction(userAction)) != -1) {
                id2 = ActionUtils.getId(ActionUtils.parseAction(userAction));
              } else {
                id2 = id;
              }
              break;
            } else if (base instanceof NotificationMessage) {
              userAction = ((NotificationMessage) base).action;
              if (!TextUtils.isEmpty(userAction)) {
                if (ActionUtils.getId(ActionUtils.parseAction(userAction)) != -1) {
                  id = ActionUtils.getId(ActionUtils.parseAction(userAction));
                }
                // tiny data uploads keep id2 at -1 and are not reported
                if (ActionType.UploadTinyData.equals(ActionUtils.parseAction(userAction))) {
                	break;
                }
              }
            }
          } catch (Exception e) {
            Logs.warning("PERF_ERROR : parse Notification type error");
          }
        }
        id2 = id;
        break;
      // RegisterCommand and UnregisterCommand use ActionCodes.codeOf for a known action;
      // otherwise, including other struct types or after a logged exception, id2 falls back to the
      // offset type id.
      case 12:
        if (id > 0) {
          id += 1000;
        } else {
          id = -1;
        }
        if (base != null) {
          try {
            if (base instanceof RegisterCommand) {
              userAction = ((RegisterCommand) base).action;
              if (!TextUtils.isEmpty(userAction) && ActionCodes.codeOf(userAction) != -1) {
                id2 = ActionCodes.codeOf(userAction);
              } else {
                id2 = id;
              }
              break;
            } else if (base instanceof UnregisterCommand) {
              userAction = ((UnregisterCommand) base).action;
              if (!TextUtils.isEmpty(userAction) && ActionCodes.codeOf(userAction) != -1) {
                id2 = ActionCodes.codeOf(userAction);
                break;
              }
            }
          } catch (Exception e) {
            Logs.warning("PERF_ERROR : parse Command type error");
          }
        }
        id2 = id;
        break;
      default:
        break;
    }
    reportTinyData(context, id2, action, inGauge);
  }
  
  /**
   * Same event shape as recordFailure's error branch, but from the network error info; a
   * NullPointerException drops the event without logging.
   */
  public static void recordException(String message, Exception exception) {
    try {
      ErrorInfo errorInfo = ProtocolUtils.getNetworkErrorInfo(exception);
			StatsManager statsManager = StatsManagerHolder.instance;
			StatsEvent newEvent = statsManager.newEvent();
			newEvent.setKey(ErrorCodeMapper.toStatsCode(errorInfo.code));
			newEvent.errorCode = errorInfo.description;
			newEvent.message = message;
			if (StatsManager.currentConnection() != null) {
				XMPushService xmPushService = StatsManager.currentConnection().service;
				newEvent.setNetworkType(NetworkUtils.isWifi(xmPushService) ? 1 : 0);
			}
			statsManager.record(newEvent);
		} catch (NullPointerException ignored) {
		}
    
  }
  
  public int getFlags() {
    return 0;
  }
  
  public byte[] getExtraBytes() {
    return null;
  }
  
  public static boolean isNullOrEmpty(List<?> list) {
    return list == null || list.isEmpty();
  }

  /**
   * Calls read into the next free offset for the remaining count until length bytes fill the
   * buffer from index 0; e.g. length 10 with reads of 4 then 6 returns 10. A read returning zero
   * or less throws, and length 0 returns 0 without reading.
   */
  public int readFully(byte[] buffer, int length) throws SerializationException {
    int j;
    int i;
    for (j = 0; j < length; j += i) {
      i = read(buffer, j, length - j);
      if (i <= 0)
        throw new SerializationException(Strings.format(length, j, "Cannot read. Remote side has closed. Tried to read ", " bytes, but only got ", " bytes.")); 
    } 
    return j;
  }

  public abstract int read(byte[] buffer, int offset, int length) throws SerializationException;
  public abstract void write(byte[] buffer, int offset, int length);
  public int getTimeout() {
    return -1;
  }

  public void onStatus(int status) { }

  /**
   * Overwrites any earlier start for key i; keys of 16777215 or more are refused with a warning,
   * so a later endStatsRecord for them finds nothing.
   */
  public static synchronized void startTiming(int i) {
    if (i < 16777215) {
      StatsTimers.timers.put(Integer.valueOf(i), Long.valueOf(System.currentTimeMillis()));
    } else {
      Logs.warning("stats key should less than 16777215");
    } 
  }
}
