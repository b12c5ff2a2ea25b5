/*
 * Builds log records as maps and hands them to LogManager. Records are either queued with
 * addGameLogData or saved through a Context with saveGameLogData. Game logs carry the caller's
 * sequence and the configured game code, while platform logs use a fixed sequence "0" and a fixed
 * game code. The class also keeps an in-memory trace text that callers append to, read and reset;
 * these trace methods are synchronized on the one shared instance so appends and reads don't
 * interleave.
 */
package net.zalvovan.impl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.impl.log.LogManager;

public class LogImpl
{
    /**
     * Every entry is preceded by a newline, so any non-empty trace starts with "\n".
     */
    private StringBuffer traceLogStringBuffer;

    private LogImpl()
    {
        this.traceLogStringBuffer = new StringBuffer();
    }

    public static LogImpl getInstance()
    {
        return LogImplHolder.instance;
    }

    public void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap)
    {
        // A null detail map is replaced by an empty one, so "I_LogDes" is never null in the record
        // passed to LogManager.
        if (null == logDataMap)
        {
            logDataMap = new HashMap<String, Object>();
        }

        Map<String, Object> gameLogMap = new HashMap<String, Object>();
        gameLogMap.put("I_LogId", logID);
        gameLogMap.put("I_LogDetailId", detailID);
        gameLogMap.put("I_PCSeq", pcSeq);
        gameLogMap.put("I_GameCode", Configuration.getGameCode());
        gameLogMap.put("I_LogDes", logDataMap);

        LogManager.getInstance().addGameLogData(gameLogMap);
    }

    public void sendPlatformLog(int logID, int detailID, Map<String, Object> logDataMap)
    {
        if (null == logDataMap)
        {
            logDataMap = new HashMap<String, Object>();
        }

        Map<String, Object> gameLogMap = new HashMap<String, Object>();
        gameLogMap.put("I_LogId", logID);
        gameLogMap.put("I_LogDetailId", detailID);
        // Platform records have no caller sequence, so the string "0" is sent in place of the
        // pcSeq that sendGameLog takes.
        gameLogMap.put("I_PCSeq", "0");
        gameLogMap.put("I_GameCode", "netmarbles");
        gameLogMap.put("I_LogDes", logDataMap);

        LogManager.getInstance().addGameLogData(gameLogMap);
    }

    public void savePlatformLog(Context context, int logID, int detailID, Map<String, Object> logDataMap)
    {
        if (null == logDataMap)
        {
            logDataMap = new HashMap<String, Object>();
        }

        Map<String, Object> gameLogMap = new HashMap<String, Object>();
        gameLogMap.put("I_LogId", logID);
        gameLogMap.put("I_LogDetailId", detailID);
        gameLogMap.put("I_PCSeq", "0");
        gameLogMap.put("I_GameCode", "netmarbles");
        gameLogMap.put("I_LogDes", logDataMap);

        // Same record shape as sendPlatformLog, but handed to saveGameLogData with the Context
        // instead of being queued.
        LogManager.getInstance().saveGameLogData(context, gameLogMap);
    }

    public synchronized void addTraceLog(String traceLogString)
    {
        // The constructor and resetTraceLog both assign a buffer; this check rebuilds it if the
        // field is ever null.
        if (this.traceLogStringBuffer == null)
        {
            this.traceLogStringBuffer = new StringBuffer();
        }
        this.traceLogStringBuffer.append("\n");
        this.traceLogStringBuffer.append(traceLogString);
    }

    public synchronized void resetTraceLog()
    {
        this.traceLogStringBuffer = new StringBuffer();
    }

    /**
     * After addTraceLog("a") and addTraceLog("b") this returns "\na\nb"; after a reset it returns
     * "".
     */
    public synchronized String getTraceLog()
    {
        return this.traceLogStringBuffer.toString();
    }

    public String getCallingClassInfo()
    {
        StackTraceElement[] stacks = new Throwable().fillInStackTrace().getStackTrace();

        if (3 > stacks.length)
        {
            return " [unknown]";
        }

        String className = stacks[2].getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);

        return " [" + className + "." + stacks[2].getMethodName() + "() : " + stacks[2].getLineNumber() + "]";
    }

    /**
     * The holder's static field is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class LogImplHolder
    {
        static final LogImpl instance = new LogImpl();
    }
}
