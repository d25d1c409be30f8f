/*
 * Combines the period timing of TriggeringPolicyBase, built from a RollingCalendar of the same
 * date pattern, with the file moves of a roll. rollover names the target from dateOfElapsedPeriod,
 * writes or moves the active file there, then prunes older rolled files matched by name and parsed
 * date. The active file must already be closed, and the caller reopens it afterwards.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import com.ai.aif.log4x.Log4xManager;
import org.pmw.tinylog.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Rolls the active file once per period of the pattern's date format: it becomes
 * {@link PatternProcessor#getFullFileName(Date)} of the period that ended, gz- or zip-compressed
 * when the pattern asks for it. Afterwards only the newest maxHistory rolled files of this
 * pattern are kept (maxHistory &lt;= 0 keeps all).
 */
public class TimeBasedRollingPolicy extends TriggeringPolicyBase implements RollingPolicy {

    private final PatternProcessor patternProcessor;

    public TimeBasedRollingPolicy(PatternProcessor patternProcessor) {
        super(new RollingCalendar(patternProcessor.getDatePattern()));
        this.patternProcessor = patternProcessor;
    }

    @Override
    public void rollover(String activeFileName) throws RolloverFailure {
        File active = new File(activeFileName);
        // dateOfElapsedPeriod must hold the period just ended when rollover is called, since the
        // target name is derived from it.
        File target = new File(patternProcessor.getFullFileName(dateOfElapsedPeriod));
        try {
            switch (patternProcessor.getCompressionMode()) {
                case GZ:
                    // try-with-resources finishes and closes the compressed copy before the active
                    // file is deleted, so a failure while compressing leaves the original in
                    // place.
                    try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(target.toPath()))) {
                        Files.copy(active.toPath(), os);
                    }
                    Files.delete(active.toPath());
                    break;
                case ZIP:
                    try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(target.toPath()))) {
                        String entry = target.getName();
                        // The entry is the target's name minus ".zip", so trace.log.zip holds one
                        // entry named trace.log.
                        zos.putNextEntry(new ZipEntry(entry.substring(0, entry.length() - ".zip".length())));
                        Files.copy(active.toPath(), zos);
                        zos.closeEntry();
                    }
                    Files.delete(active.toPath());
                    break;
                default:
                    // Without compression the file is renamed; Files.move fails when the target
                    // already exists.
                    Files.move(active.toPath(), target.toPath());
            }
        } catch (IOException e) {
            Logger.error("Rolling {} to {} failed: {}", activeFileName, target, e);
            // A failed roll ends here, so no old files are pruned after it.
            throw new RolloverFailure("Rolling " + activeFileName + " failed", e);
        }
        Logger.info("Rolled {} to {}", activeFileName, target);
        removeOldFiles(target);
    }

    /**
     * Rolled files of this pattern are the files beside {@code newest} whose names differ from it
     * only in the date, where the other date parses with the date pattern; they are ordered by
     * that date.
     */
    private void removeOldFiles(File newest) {
        int maxHistory = Log4xManager.config().getMaxHistory();
        if (maxHistory <= 0) {
            return;
        }
        File dir = newest.getAbsoluteFile().getParentFile();
        String name = newest.getName();
        SimpleDateFormat sdf = new SimpleDateFormat(patternProcessor.getDatePattern());
        sdf.setLenient(false);
        // The elapsed period is formatted again to find where the date sits in the target name;
        // lastIndexOf takes the last occurrence if the stamp appears twice.
        String stamp = sdf.format(dateOfElapsedPeriod);
        int at = name.lastIndexOf(stamp);
        File[] files = dir.listFiles();
        // A name without the stamp, or a directory that cannot be listed, skips pruning.
        if (at < 0 || files == null) {
            return;
        }
        String prefix = name.substring(0, at);
        String suffix = name.substring(at + stamp.length());
        final Map<File, Date> rolled = new HashMap<File, Date>();
        for (File file : files) {
            String fileName = file.getName();
            // With prefix trace. and suffix .log.gz, trace.x.log.gz is considered, and its middle
            // x must parse in full with lenient parsing off, or the file is ignored.
            if (file.isFile() && fileName.length() > prefix.length() + suffix.length()
                    && fileName.startsWith(prefix) && fileName.endsWith(suffix)) {
                String middle = fileName.substring(prefix.length(), fileName.length() - suffix.length());
                ParsePosition pos = new ParsePosition(0);
                Date date = sdf.parse(middle, pos);
                if (date != null && pos.getIndex() == middle.length()) {
                    rolled.put(file, date);
                }
            }
        }
        List<File> sorted = new ArrayList<File>(rolled.keySet());
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return rolled.get(a).compareTo(rolled.get(b));
            }
        });
        // Files beyond the newest maxHistory are deleted oldest first; 7 rolled files with
        // maxHistory 5 delete the first 2. The new target is among the files counted.
        for (int i = 0; i < sorted.size() - maxHistory; i++) {
            File old = sorted.get(i);
            if (old.delete()) {
                Logger.info("Removed old rolled file {}", old);
            } else {
                Logger.warn("Could not remove old rolled file {}", old);
            }
        }
    }
}
