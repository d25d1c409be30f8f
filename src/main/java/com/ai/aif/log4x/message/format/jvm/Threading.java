/*
 * Builds one snapshot of thread activity grouped by the categories in the configuration.
 * getThreading takes all stacks once, then for each category counts matching threads and RUNNABLE
 * ones, and records stack text only when the RUNNABLE share reaches the configured threshold. The
 * returned holder has no name or counts of its own; callers read its map, which JSON skips, while
 * each category object is written through its getters.
 */
package com.ai.aif.log4x.message.format.jvm;

import com.ai.aif.log4x.Log4xManager;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Threads of one configured category (name -> regex matched against whole thread names): how
 * many there are, how many are RUNNABLE, and, when RUNNABLE/count reaches the dump threshold, the
 * stack of each of them. getThreading() returns a holder whose map has one entry per category.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class Threading
{
    private String name;
    private int count;
    private int runnable;
    private final List<String> stacks = new ArrayList<String>();
    private final Map<String, Threading> threadingMap = new HashMap<String, Threading>();

    private Threading() {}

    public static Threading getThreading()
    {
        Threading threading = new Threading();
        float threshold = Log4xManager.config().getThreadDumpThreshold();
        // One capture shared by every category, so all categories describe the same moment; a
        // thread matching several patterns is counted in each.
        Map<Thread, StackTraceElement[]> allStacks = Thread.getAllStackTraces();
        for (Map.Entry<String, String> category : Log4xManager.config().getThreadGatheringCategory().entrySet())
        {
            // matches() needs the whole name to fit, so "pool-.*" counts pool-1-thread-2 while
            // "pool" alone counts nothing.
            Pattern pattern = Pattern.compile(category.getValue());
            Threading cat = new Threading();
            cat.name = category.getKey();
            List<Map.Entry<Thread, StackTraceElement[]>> members = new ArrayList<Map.Entry<Thread, StackTraceElement[]>>();
            for (Map.Entry<Thread, StackTraceElement[]> entry : allStacks.entrySet())
            {
                if (pattern.matcher(entry.getKey().getName()).matches())
                {
                    members.add(entry);
                    if (entry.getKey().getState() == Thread.State.RUNNABLE)
                    {
                        cat.runnable++;
                    }
                }
            }
            cat.count = members.size();
            // count > 0 avoids dividing by zero. With 3 of 4 threads RUNNABLE the share is 0.75,
            // which dumps at threshold 0.75 but not at 0.8; a threshold of 0 dumps every non-empty
            // category.
            if (cat.count > 0 && (float) cat.runnable / cat.count >= threshold)
            {
                for (Map.Entry<Thread, StackTraceElement[]> member : members)
                {
                    // Each entry reads like a jstack line: the quoted name, the state, then one
                    // tab-indented "at" line per frame.
                    StringBuilder stack = new StringBuilder("\"").append(member.getKey().getName()).append("\" ")
                            .append(member.getKey().getState());
                    for (StackTraceElement element : member.getValue())
                    {
                        stack.append("\n\tat ").append(element);
                    }
                    cat.stacks.add(stack.toString());
                }
            }
            threading.threadingMap.put(cat.name, cat);
        }
        return threading;
    }

    @JsonIgnore
    public Map<String, Threading> getThreadingMap()
    {
        return this.threadingMap;
    }

    public String getName()
    {
        return this.name;
    }

    public int getCount()
    {
        return this.count;
    }

    public int getRunnable()
    {
        return this.runnable;
    }

    public List<String> getStacks()
    {
        return this.stacks;
    }
}
