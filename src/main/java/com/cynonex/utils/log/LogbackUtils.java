/*
 * Builds logback's setup in code for Android. init resets the context and routes the root logger
 * to two appenders, logcat and a size-rolled file. Both appenders share one INFO threshold. Each
 * encoder, filter and policy is started before its appender is started and attached, since logback
 * components act only once started. The helpers give the log directory and a zip file path in the
 * app's external storage.
 */
package com.cynonex.utils.log;

import android.content.Context;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

public class LogbackUtils {

  public static void init(Context context) {
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    // Reset drops any appenders and settings configured earlier, so calling init again replaces
    // the setup rather than doubling its output.
    loggerContext.reset();
    Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    // The root logger passes everything, and the per-appender filters decide what is written;
    // changing level here changes both appenders.
    logger.setLevel(Level.ALL);
    Level level = Level.INFO;
    initLogcatAppender(loggerContext, logger, level);
    initFileAppender(context, loggerContext, logger, level);
  }

  /**
   * logcat Appender配置
   */
  private static void initLogcatAppender(LoggerContext loggerContext, Logger logger, Level level) {
    LogcatAppender logcatAppender = new LogcatAppender();
    logcatAppender.setContext(loggerContext);
    PatternLayoutEncoder encoder = new PatternLayoutEncoder();
    // Logcat output carries thread, method and line number but no timestamp or level, since logcat
    // records those itself.
    encoder.setPattern("%t [%method:%L] - %m");
    encoder.setContext(loggerContext);
    encoder.start();
    logcatAppender.setEncoder(encoder);
    ThresholdFilter filter = new ThresholdFilter();
    filter.setLevel(level.toString());
    filter.start();
    logcatAppender.addFilter(filter);
    logcatAppender.start();
    logger.addAppender(logcatAppender);
  }

  private static void initFileAppender(Context context, LoggerContext loggerContext, Logger logger,
      Level level) {
    // 日志路径 [内存]/Android/data/{packageName}/log
    File logDir = getLogDir(context);
    File rollingDir = new File(logDir, "Rolling");
    // mkdirs also creates logDir, which the active log file needs as its parent.
    rollingDir.mkdirs();

    // RollingFileAppender
    RollingFileAppender fileAppender = new RollingFileAppender();
    fileAppender.setAppend(true);
    fileAppender.setContext(loggerContext);
    // 设置文件名
    fileAppender.setFile(new File(logDir, getName() + ".log").getAbsolutePath());
    FixedWindowRollingPolicy fixedWindowRollingPolicy = new FixedWindowRollingPolicy();
    fixedWindowRollingPolicy.setContext(loggerContext);
    // 设置序号
    String fileNamePattern = getName() + ".log" + ".%i.zip";
    // Archives go to Rolling/gwn.log.N.zip; the .zip suffix makes logback compress each rolled
    // file.
    fixedWindowRollingPolicy
        .setFileNamePattern(new File(rollingDir, fileNamePattern).getAbsolutePath());
    // 设置最小和最大序号
    fixedWindowRollingPolicy.setMinIndex(1);
    // With indices 1 to 9, at most nine archives are kept, and the oldest is removed when a tenth
    // would be made.
    fixedWindowRollingPolicy.setMaxIndex(9);
    fixedWindowRollingPolicy.setParent(fileAppender);
    fixedWindowRollingPolicy.start();
    fileAppender.setRollingPolicy(fixedWindowRollingPolicy);
    SizeBasedTriggeringPolicy sizeBasedTriggeringPolicy = new SizeBasedTriggeringPolicy();
    sizeBasedTriggeringPolicy.setContext(loggerContext);
    // Rolling happens once gwn.log grows past 10MB, so the log uses about ten files' worth of
    // space at most.
    sizeBasedTriggeringPolicy.setMaxFileSize(FileSize.valueOf("10MB"));
    sizeBasedTriggeringPolicy.start();
    fileAppender.setTriggeringPolicy(sizeBasedTriggeringPolicy);
    PatternLayoutEncoder encoder = new PatternLayoutEncoder();
    encoder.setCharset(StandardCharsets.UTF_8);
    // Example line: timestamp, [INFO], thread, logger name shortened to 5 characters per segment,
    // line and method, then the message.
    encoder.setPattern(
        "%d{yyyy-MM-dd HH:mm:ss.SSS} [%p] - %t - %c{5}:%L\\(%method\\) - %m%n");
    encoder.setContext(loggerContext);
    encoder.start();
    fileAppender.setEncoder(encoder);
    ThresholdFilter filter = new ThresholdFilter();
    filter.setLevel(level.toString());
    filter.start();
    fileAppender.addFilter(filter);
    fileAppender.start();
    logger.addAppender(fileAppender);
  }

  public static File getLogDir(Context context) {
    // Uses the parent of the external cache directory, giving a log folder beside cache inside the
    // app's external storage directory.
    return new File(context.getExternalCacheDir().getParentFile(), "log");
  }

  public static File getLogZipFile(Context context) {
    // Names a zip file in the external cache directory, separate from the log directory above.
    return new File(context.getExternalCacheDir(), getName() + "_log.zip");
  }

  private static String getName() {
    return "gwn";
  }
}
