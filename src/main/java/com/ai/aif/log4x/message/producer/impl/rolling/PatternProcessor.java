/*
 * Reads a rolling file-name pattern once, at construction, for a date format between "%d{" and the
 * first "}" and for a compression mode from a ".gz" or ".zip" ending. A blank pattern keeps the
 * yyyy-MM-dd and no-compression defaults. getFileNameWithoutCompressionSuffix puts the formatted
 * date into the pattern and drops one suffix. getFullFileName joins the active file name without
 * ".log", that result, ".log" and the compression suffix.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.producer.impl.rolling.helper.CompressionMode;
import com.ai.aif.log4x.util.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PatternProcessor {

    private String datePattern = "yyyy-MM-dd";
    private CompressionMode compressionMode = CompressionMode.NONE;
    /**
     * Built once in the constructor from the date pattern that parsing left, and reused for every
     * name built afterwards.
     */
    private SimpleDateFormat sdf;
    private String activeFileName;
    private final String pattern;

    public PatternProcessor(String fileName, String pattern) {
        this.activeFileName = fileName;
        this.pattern = pattern;
        if (Strings.isNotBlank(this.pattern)) {
            determineDatePattern();
            determineCompressionMode();
        }
        this.sdf = new SimpleDateFormat(datePattern);
    }

    private void determineDatePattern() {
        String beginStr = "%d{";
        String endStr = "}";
        int dateBegin = pattern.indexOf(beginStr);
        int dateEnd = pattern.indexOf(endStr);
        if (dateBegin != -1 && dateEnd != -1) {
            String datePattern = Strings.substring(pattern, dateBegin + beginStr.length(), dateEnd);
            // A blank format such as "%d{}" keeps the yyyy-MM-dd default; the chosen pattern is
            // logged once both markers are found.
            if (Strings.isNotBlank(datePattern)) {
                this.datePattern = datePattern;
            }
            Logger.info("Will use datePattern: {}", this.datePattern);
        }
    }

    private void determineCompressionMode() {
        if (pattern.endsWith(".gz")) {
            Logger.info("Will use gz compression");
            this.compressionMode = CompressionMode.GZ;
        } else if (pattern.endsWith(".zip")) {
            Logger.info("Will use zip compression");
            this.compressionMode = CompressionMode.ZIP;

        } else {
            Logger.info("No compression will be used");
            this.compressionMode = CompressionMode.NONE;
        }
    }

    public String getDatePattern() {
        return datePattern;
    }

    public CompressionMode getCompressionMode() {
        return compressionMode;
    }

    public String getFullFileName(Date now) {
        // Expects the active name to end in ".log" and cuts its last four characters. Example:
        // active "/logs/app.log", pattern "%d{yyyy-MM-dd}.gz" and GZ give
        // "/logs/app.<date>.log.gz".
        String activeFileNameWithoutSuffix = Strings.substring(activeFileName, 0, activeFileName.length() - ".log".length());
        String targetFileName = activeFileNameWithoutSuffix + "." + getFileNameWithoutCompressionSuffix(now) + ".log";

        switch (this.compressionMode) {
            case GZ:
                targetFileName += ".gz";
                break;
            case ZIP:
                targetFileName += ".zip";
                break;
        }
        return targetFileName;
    }

    public String getFileNameWithoutCompressionSuffix(Date now) {
        String fileName = pattern;
        if (Strings.isNotBlank(pattern)) {
            // The greedy regex replaces everything from the first "%d{" to the last "}" with the
            // formatted date. After that only one trailing suffix is dropped, checking ".gz"
            // before ".zip" and ".log".
            fileName = pattern.replaceAll("%d\\{.*\\}", this.sdf.format(now));
            if (fileName.endsWith(".gz")) {
                return Strings.subString(fileName, 0, fileName.length() - 3);
            }

            if (fileName.endsWith(".zip") || fileName.endsWith(".log")) {
                return Strings.subString(fileName, 0, fileName.length() - 4);
            }
        }

        // A blank pattern comes back unchanged.
        return fileName;
    }

    public void setActiveFileName(String activeFileName) {
        this.activeFileName = activeFileName;
    }
}
