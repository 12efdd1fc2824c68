/*
 * Collects SDK log calls from static entry points, turns each into a LogRecord, and writes it
 * through a writer and a format chosen for that record. Most calls go through dispatchLog, which
 * hands writeLog to a single-thread executor; reportEvent uses dispatchUnlessEmpty, which writes
 * on the caller's thread. Records created before init has started a session are held in
 * pendingRecords. A task queued on the same executor flushes them in order and then sets
 * loggingReady; writes, the flush and startSession hold the Logger's lock, so threads take
 * turns. Marks named "init" get special handling: their error messages are gathered and attached
 * to the later success or end mark.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.StorageUtil;
import cn.uc.paysdk.log.impl.LogSessionInfo;
import cn.uc.paysdk.log.impl.LogStartMarker;
import cn.uc.paysdk.log.impl.LogSwitch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger {

	public static final String TAG_FOR_PREFERENTIAL = "TAG_FOR_PREFERENTIAL";

	/**
	 * The d, i and one-time-less w and e overloads send this in the costTime slot as the string
	 * "-1".
	 */
	private static final int NO_VALUE = -1;

	private static final String STATUS_SUCCESS = "success";

	private static final String STATUS_FAIL = "fail";

	private static final String STATUS_ERROR = "error";

	private static final String STATUS_END = "end";

	private static final String STATUS_MARK = "mark";

	public static final String JAVA_TAG = "JAVA";

	public static final String JNI_TAG = "JNI";

	/**
	 * Every static entry point acts on whichever Logger this holds when it runs, so setInstance
	 * redirects all later calls.
	 */
	private static Logger instance = new Logger();

	/**
	 * Keyed by portal folder: true after a successful init and false after one that threw, so a
	 * failed folder is tried again on the next init.
	 */
	private static final Map<String, Boolean> initialized = new ConcurrentHashMap<String, Boolean>();

	/**
	 * A single thread keeps queued writes and the pending-record flush in submission order.
	 */
	private static Executor logExecutor = Executors.newSingleThreadExecutor();

	public static void setInstance(final Logger logger) {
		instance = logger;
	}

	public static void setLogExecutor(final Executor logExecutor) {
		Logger.logExecutor = logExecutor;
	}

	/**
	 * Holds records built while loggingReady is false; the flush task queued by startSession
	 * writes them and then clears the list.
	 */
	private List<LogRecord> pendingRecords = new ArrayList<LogRecord>();

	/**
	 * Holds error messages from "init" marks, each followed by "|", until that mark's success or
	 * end record; startSession resets it.
	 */
	private String pendingErrors = "";

	boolean loggingReady;

	private final LogContext logContext;

	private final LogFormatRegistry formatRegistry;

	private final LogWriterSelector writerSelector;

	protected Logger() {
		logContext = LogContext.getInstance();
		formatRegistry = new LogFormatRegistry();
		writerSelector = new LogWriterSelector();
	}

	public static LogContext getContext() {
		return instance.logContext;
	}

	public static void d(final String tag, final String des, final String msg) {
		// Level 1, type 1, with no cost time; dispatchLog drops the call if msg is empty.
		instance.enqueueLog(1, 1, tag, des, "" + NO_VALUE, msg, null, false,
				CommonVars.GAME_ID);
	}

	public static void i(final String tag, final String des, final String msg) {
		instance.enqueueLog(2, 1, tag, des, "" + NO_VALUE, msg, null, false,
				CommonVars.GAME_ID);
	}

	public static void w(final String tag, final String des, final String msg) {
		w(tag, des, NO_VALUE, msg);
	}

	public static void w(final String tag, final String des, final int costTime, final String msg) {
		instance.enqueueLog(3, 1, tag, des, "" + costTime, msg, null, false,
				CommonVars.GAME_ID);
	}

	public static void e(final String tag, final String des, final String msg, final String gameId) {
		e(tag, des, NO_VALUE, msg, false, gameId);
	}

	public static void e(final String tag, final String des, final int costTime, final String msg, final String gameId) {
		e(tag, des, costTime, msg, false, gameId);
	}

	public static void e(final String tag, final String des, final int costTime, final String msg,
			final boolean realTimeStatistic, final String gameId) {
		// The shorter e overloads end here with realTimeStatistic false; gameId is passed through
		// unchanged.
		instance.enqueueLog(4, 1, tag, des, "" + costTime, msg, null,
				realTimeStatistic, gameId);
	}

	public static void reportEvent(final String id, final String des, final String value, final boolean realtime,
			final String gameId) {
		// Writes synchronously rather than on the executor, and skips the event when value is
		// empty, because value fills the msg slot of this type 4 record.
		instance.dispatchUnlessEmpty(6, 4, id, des, "-1", value, null, realtime, "", 0L,
				gameId);
	}

	public static void logTimed(final String id, final long timeSpent, final String des, final boolean realtime,
			final String gameId) {
		// The empty-msg check in dispatchLog applies only to type 1, so an empty des is still
		// written; the elapsed time goes in timeSpent, not costTime.
		instance.dispatchLog(7, 5, id, "", "-1", des, null, realtime, "", timeSpent,
				gameId);
	}

	public static void logRecord(final String upcode, final String sdkciType, final String des, final String value,
			final boolean realTime, final String gameId) {
		instance.enqueueLog(5, 2, upcode, sdkciType, "-1", des, value, realTime,
				gameId);
	}

	public static void logRecord(final String upcode, final String sdkciType, final String value, final boolean realTime,
			final String channel) {
		// In this overload value fills the msg slot, the record's value stays null, and the last
		// argument fills the gameId slot.
		instance.enqueueLog(5, 2, upcode, sdkciType, "-1", value, null, realTime,
				channel);
	}

	public static void markEnd(final String markName, final long timeSpent, final String gameId) {
		markEventTimed(Logger.STATUS_END, markName, null, timeSpent, gameId);
	}

	public static void markSuccess(final String markName, final String gameId) {
		markEvent(STATUS_SUCCESS, markName, null, gameId);
	}

	public static void markSuccess(final String markName, final String des, final String gameId) {
		markEvent(STATUS_SUCCESS, markName, des, gameId);
	}

	public static void markSuccess(final String markName, final long timeSpent, final String gameId) {
		markEventTimed(Logger.STATUS_SUCCESS, markName, null, timeSpent, gameId);
	}

	public static void markFail(final String markName, final String statusToFail, final String gameId) {
		markEvent(STATUS_FAIL, markName, statusToFail, gameId);
	}

	public static void markError(final String markName, final String statusToError, final String gameId) {
		markEvent(STATUS_ERROR, markName, statusToError, gameId);
	}

	public static void markFail(final String markName, final String des, final long timeSpent, final String gameId) {
		markEventTimed(Logger.STATUS_FAIL, markName, des, timeSpent, gameId);
	}

	static void markEvent(final String mark, final String markName, final String des, final String gameId) {
		// Untimed marks pass 0 as timeSpent.
		markEventTimed(mark, markName, des, 0L, gameId);
	}

	static void markEventTimed(final String mark, final String markName, final String des, final long timeSpent,
			final String gameId) {
		// A mark is a type 3, always real-time record with tag "mark", the mark name in the
		// costTime slot and des as msg; writeLog reads the costTime slot to spot the "init" mark.
		instance.dispatchLog(5, 3, STATUS_MARK, "", markName, des, null, true,
				mark, timeSpent, gameId);
	}

	void enqueueLog(final int level, final int type, final String tag, final String des, final String costTime,
			final String msg, final String value, final boolean realTimeStatistic, final String gameId) {
		dispatchLog(level, type, tag, des, costTime, msg, value, realTimeStatistic, "", 0L, gameId);
	}

	/**
	 * Drops type 1 records whose msg is empty, then queues writeLog so the write runs on
	 * logExecutor in submission order.
	 */
	protected void dispatchLog(final int level, final int type, final String tag, final String des, final String costTime,
			final String msg, final String value, final boolean realTimeStatistic, final String mark, final long timeSpent,
			final String gameId) {
		if ((type == 1) && TextUtils.isEmpty(msg)) {
			return;
		}
		logExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logger.this.writeLog(level, type, tag, des, costTime, msg, value, realTimeStatistic, mark, timeSpent,
						gameId);
			}
		});
	}

	protected void dispatchUnlessEmpty(final int level, final int type, final String tag, final String des,
			final String costTime, final String msg, final String value, final boolean realTimeStatistic, final String mark,
			final long timeSpent, final String gameId) {
		if ((type == 4) && TextUtils.isEmpty(msg)) {
			return;
		}
		// Writes on the caller's thread instead of queueing.
		writeLog(level, type, tag, des, costTime, msg, value, realTimeStatistic, mark, timeSpent, gameId);

	}

	synchronized void writeLog(final int level, final int type, final String tag, final String des, final String costTime,
			final String msg, final String value, final boolean realTimeStatistic, final String mark, final long timeSpent,
			final String gameId) {
		try {
			String msgToWrite = msg;
			String markToWrite = mark;
			// Errors marked during "init" are collected and reported together with its end/success mark
			if ("init".equals(costTime)) {
				if (STATUS_END.equals(mark) || STATUS_SUCCESS.equals(mark)) {
					// Example: markError("init","A",g), then markError("init","B",g), then
					// markEnd("init",t,g) yield one record with msg "A|B|" and mark "fail";
					// markSuccess would give the same msg with mark "success".
					msgToWrite = pendingErrors;
					pendingErrors = "";
					if (STATUS_END.equals(mark)) {
						markToWrite = STATUS_FAIL;
					}
				} else if (STATUS_ERROR.equals(mark)) {
					// The contains check skips repeats, including a message that is a substring of
					// one already gathered.
					if (!pendingErrors.contains(msg)) {
						pendingErrors += msg + "|";
					}
					// Error marks for "init" produce no record of their own.
					return;
				}
			}
			final LogRecord r = new LogRecord(level, type, tag, des, costTime, msgToWrite, value, realTimeStatistic,
					markToWrite, timeSpent, gameId);
			// Until the flush task started by startSession has run, records wait here instead of
			// being written.
			if (!loggingReady) {
				pendingRecords.add(r);
				return;
			}
			writeRecord(r);
		} catch (final Throwable e) {
			// Any failure is printed and the record is lost; nothing reaches the caller.
			e.printStackTrace();
		}

	}

	void writeRecord(final LogRecord r) {
		// The writer is chosen from the shared context and the format by record type; if either is
		// missing, the record is silently dropped.
		final LogWriter writer = writerSelector.select(logContext, r);
		if (writer == null) {
			return;
		}
		final LogFormat f = formatRegistry.find(r.getType());
		if (f == null) {
			return;
		}
		// The format is set before each write, so the writer uses the format that matches this
		// record's type.
		writer.setFormat(f);
		// Only type 4 records, which reportEvent builds, use writeError; records from e() are
		// level 4 but type 1, so they use write.
		if (r.getType() == 4) {
			writer.writeError(logContext, r);
		} else {
			writer.write(logContext, r);
		}
	}

	public static void init(final String portalFolder) {
		try {
			// A true entry means the folder already has a session; a false entry from a failed
			// attempt is removed so the session is started again.
			if (initialized.containsKey(portalFolder)) {
				if (initialized.get(portalFolder)) {
					return;
				} else {
					initialized.remove(portalFolder);
				}
			}
			instance.startSession(portalFolder);
			initialized.put(portalFolder, true);
		} catch (Throwable e) {
			e.printStackTrace();
			// Marks the folder as failed so the next init for it retries.
			initialized.put(portalFolder, false);
		}
	}

	/**
	 * Order matters: the config must be set on logContext before its session value is read for
	 * LogManager.start, and the flush is queued last so pending records are written after the
	 * session starts.
	 */
	protected synchronized void startSession(final String portalFolder) {
		pendingErrors = "";
		// Caches the stored CI in CommonVars, where SystemInfoProvider.gameSdkCi reads it.
		CommonVars.GAME_SDK_CI = getSdkCI(CommonVars.context);
		logContext.setSystemProxy(new SystemInfoProvider());
		logContext.setLogFolderName(portalFolder);
		final LogConfig config = new LogConfig(CommonVars.context);
		logContext.setLogConfig(config);
		LogManager.setSwitch(new LogSwitch(true));
		final Date now = new Date();
		LogManager.start(logContext, new LogSessionInfo(now, logContext.getConfig().getSessionValue()), new LogStartMarker(
				now, 0));
		// Queued on logExecutor, so the flush runs after every write already queued and record
		// order is kept; loggingReady is set only once the list has been drained.
		logExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (Logger.this) {
					// A record that fails to write is printed and lost, as in writeLog, and the
					// flush goes on.
					for (final LogRecord r : pendingRecords) {
						try {
							writeRecord(r);
						} catch (final Throwable e) {
							e.printStackTrace();
						}
					}
					pendingRecords.clear();
					loggingReady = true;
				}
			}
		});

	}

	/**
	 * Reads the CI from the app's private preferences and returns an empty string, never null,
	 * when none is stored.
	 */
	public static synchronized String getSdkCI(final Context ctx) {
		final SharedPreferences pref = ctx.getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
		String ci = pref.getString("cn.uc.gamesdk.ci", "");
		if (TextUtils.isEmpty(ci)) {
			ci = "";
		}
		return ci;
	}

	/**
	 * Each getter reads CommonVars when it is called, so logged device data reflect the globals at
	 * write time; storage sizes are measured again on every call.
	 */
	static class SystemInfoProvider implements LogContext.LogInfoProvider {

		@Override
		public String userId() {
			return CommonVars.USER_ID;
		}

		@Override
		public String simOperator() {
			return CommonVars.SIM_OPERATOR;
		}

		@Override
		public String sdkVersion() {
			return CommonVars.SDK_VERSION;
		}

		@Override
		public String phoneNumber() {
			return CommonVars.PHONE_NUMBER;
		}

		@Override
		public String equipmentOs() {
			return CommonVars.EQUIPMENT_OS;
		}

		@Override
		public String equipmentOsName() {
			return CommonVars.EQUIPMENT_OS_NAME;
		}

		@Override
		public String networkType() {
			return CommonVars.NETWORK_TYPE;
		}

		@Override
		public String equipmentModel() {
			return CommonVars.EQUIPMENT_MODEL;
		}

		@Override
		public String equipmentMac() {
			return CommonVars.EQUIPMENT_MAC;
		}

		@Override
		public long internalStorageAvailable() {
			return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public long externalStorageAvailable() {
			return StorageUtil.getExternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public String phoneImsi() {
			return CommonVars.PHONE_IMSI;
		}

		@Override
		public String equipmentImei() {
			return CommonVars.EQUIPMENT_IMEI;
		}

		@Override
		public String gameSdkVersion() {
			return CommonVars.GAME_SDK_VER;
		}

		@Override
		public String gameId() {
			return CommonVars.GAME_ID;
		}

		@Override
		public Context context() {
			return CommonVars.context;
		}

		@Override
		public String channelId() {
			return CommonVars.CHANNEL_ID;
		}

		@Override
		public String gameBizId() {
			return CommonVars.GAME_BIZ_ID;
		}

		@Override
		public String gameSdkCi() {
			return CommonVars.GAME_SDK_CI;
		}

		@Override
		public String simIccid() {
			return CommonVars.SIM_ICCID;
		}

		@Override
		public String ucid() {
			return CommonVars.UCID;
		}

		@Override
		public String utdid() {
			return CommonVars.UTDID;
		}

	}
}
