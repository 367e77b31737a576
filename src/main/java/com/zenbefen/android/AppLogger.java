/*
 * Configures logback for the app and provides static helpers that send errors, warnings and debug
 * text to two named slf4j loggers. initLogging resets logback first. Only when verbose logging is
 * on does it attach a logcat appender and a file appender writing to a per-day file under the
 * app's files directory, and queue a background job that deletes older log files. sendLogFile
 * shares that day's file through a FileProvider in a send chooser. addHttpLogging routes OkHttp
 * traffic into a named logger at debug level.
 */
package com.zenbefen.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppLogger {

    /**
     * These named loggers set no appenders of their own, so their output goes wherever the root
     * logger's appenders, set up in configureLogging, send it.
     */
    private static final Logger errorLogger = LoggerFactory.getLogger("Error");
    public static final Logger debugLogger = LoggerFactory.getLogger("Debug");

    static void initLogging(ZenbefenApplication application, boolean verbosedLogging) {
        configureLogging(application, verbosedLogging);
    }

    public static void sendLogFile(Context context) {
        File file = getLogFile(context);
        // The file name comes from today's date, so it matches the appender's file only on the day
        // logging was configured. getUriForFile throws IllegalArgumentException if no provider
        // with this authority covers the file's path.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logs@example.com"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Log file");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Please add your device info and link to the question on forum.example if it exists");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read and write URI grants let the app picked in the chooser open the shared file.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.startActivity(Intent.createChooser(emailIntent, "Send log file..."));
    }

    private static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    private static File getLogFile(Context context) {
        return new File(getLogDir(context), getLogFileName());
    }

    private static String getLogFileName() {
        // Locale.US keeps the date digits ASCII on every device. The name has the form
        // app_yyyy_MM_dd.log and changes at local midnight.
        return String.format("app_%s.log", new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()));
    }

    private static void configureLogging(ZenbefenApplication application, boolean verbosedLogging) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        //resetting the previous logger configuration
        loggerContext.reset();
        Context context = application.getApplicationContext();
        ch.qos.logback.classic.Logger rootLogger;
        rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

        if (verbosedLogging) {
            //LogcatAppender
            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(loggerContext);
            encoder.setPattern("[%thread] %msg%n");
            encoder.start();

            LogcatAppender logcatAppender = new LogcatAppender();
            logcatAppender.setContext(loggerContext);
            logcatAppender.setEncoder(encoder);
            logcatAppender.start();

            rootLogger.addAppender(logcatAppender);

            //cleaning up the old log files
            application.getJobManager().addJobInBackground(new LogCleanupJob(getLogDir(context)));

            //now building the log file appender
            File logFile = getLogFile(context);

            String filePath = logFile.getAbsolutePath();

            FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
            fileAppender.setContext(loggerContext);
            // Lazy mode opens the file on the first logged event, so no empty file is created when
            // nothing is logged.
            fileAppender.setLazy(true);
            fileAppender.setFile(filePath);

            PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
            logEncoder.setContext(loggerContext);
            logEncoder.setPattern("%d{HH:mm:ss} %-5level %logger{36} - %msg%n");
            // Each encoder must be started before the appender that uses it, and each appender
            // must be started before events reach it.
            logEncoder.start();

            fileAppender.setEncoder(logEncoder);
            fileAppender.start();

            rootLogger.addAppender(fileAppender);
        }
    }

    public static void addHttpLogging(OkHttpClient.Builder builder, String loggerName) {
        final org.slf4j.Logger logger = LoggerFactory.getLogger(loggerName);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logger.debug(message);
            }
        });

        // BODY level passes full request and response headers and bodies to the logger's debug
        // method, one line per call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        builder.addInterceptor(loggingInterceptor);
    }

    public static void logError(String source, String content, Throwable e) {
        // A call without a Throwable is dropped entirely, including its source and content text.
        if (e == null) {
            return;
        }

        errorLogger.error(source + ": " + content, e);
    }

    public static void logWarning(String content) {
        if (content == null) {
            return;
        }

        errorLogger.warn(content);
    }

    public static void logDebug(String text, Object... data) {
        // Uses slf4j {} placeholders, filled from data in order.
        debugLogger.debug(text, data);
    }

    public static void logStackTrace(org.slf4j.Logger logger) {
        // The captured array usually starts with the getStackTrace and logStackTrace frames
        // themselves, followed by the callers.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StringBuilder stackTraceString = new StringBuilder();

        for (StackTraceElement element : elements) {
            if (stackTraceString.length() > 0) {
                stackTraceString.append('\n');
            }

            stackTraceString.append(element.getClassName()).append('.')
                    .append(element.getMethodName()).append(':')
                    .append(element.getLineNumber());
        }

        logger.debug(stackTraceString.toString());
    }

    // deletes every log file except the one for the current day
    private static final class LogCleanupJob extends Job {

        private final File logDir;

        LogCleanupJob(File logDir) {
            // Priority 1 with no other Params options set.
            super(new Params(1));
            this.logDir = logDir;
        }

        @Override
        public void onAdded() {
        }

        @Override
        protected void onCancel(int currentRunCount, Throwable throwable) {
        }

        @Override
        protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            // A failed cleanup is cancelled rather than retried; it runs again only when logging
            // is next configured.
            return RetryConstraint.CANCEL;
        }

        @Override
        public void onRun() throws Throwable {
            if (logDir.exists()) {
                String[] fileNames = logDir.list(new FilenameFilter() {

                    // Computed once when the filter is created, so every name in one listing is
                    // compared with the same day.
                    String fileName = getLogFileName();

                    @Override
                    public boolean accept(File file, String name) {
                        return !TextUtils.equals(name, fileName);
                    }
                });

                for (String fileName : fileNames) {
                    // Entries are resolved against logDir because list returns bare names.
                    new File(logDir, fileName).delete();
                }
            }
        }
    }

}
