/*
 * Signals the end of a time period: it holds the next boundary from the RollingCalendar and fires
 * when a message timestamp reaches it. It then records the period just left in dateOfElapsedPeriod
 * and moves the boundary on from the message time.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;

import java.util.Date;

public class TriggeringPolicyBase implements TriggeringPolicy {

    protected RollingCalendar rc;

    // initially 'dateOfElapsedPeriod' is set to current date representing
    // the time of initialization.
    protected Date dateOfElapsedPeriod = new Date();

    private Date dateInCurrentPeriod = new Date();

    private long nextCheck;

    public TriggeringPolicyBase(RollingCalendar rc) {
        this.rc = rc;
        computeNextCheck();
    }

    private void computeNextCheck() {
        this.nextCheck = rc.getNextTriggeringDate(dateInCurrentPeriod).getTime();
    }

    public void setDateInCurrentPeriod(long now) {
        dateInCurrentPeriod.setTime(now);
    }

    public void setDateOfElapsedPeriod(long now) {
        dateOfElapsedPeriod.setTime(now);
    }

    @Override
    public boolean isTriggeringEvent(Message message) {
        final long time = message.getTimestamp();
        // Fires on a timestamp equal to the boundary as well. A message after a gap of several
        // periods fires once, since the next boundary is computed from that message's own time.
        if (time >= nextCheck) {
            setDateOfElapsedPeriod(dateInCurrentPeriod.getTime());
            Logger.debug("Elapsed period: {}", dateOfElapsedPeriod);
            setDateInCurrentPeriod(time);
            computeNextCheck();
            return true;
        }
        return false;
    }
}
