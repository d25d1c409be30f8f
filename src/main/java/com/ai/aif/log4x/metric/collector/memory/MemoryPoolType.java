/*
 * Gives, for each collector family, the eden, old, survivor and permanent generation pool names,
 * so memory pools can be picked by name; metaspace is one name shared by all.
 */
package com.ai.aif.log4x.metric.collector.memory;

/**
 * Memory pool names of each collector family, as the MemoryPoolMXBeans name them.
 */
public enum MemoryPoolType {
    /**
     * There is no UNKNOWN constant here, unlike JvmGcType, so a JVM whose collector is not listed
     * has no matching entry.
     */
    SERIAL("Eden Space", "Tenured Gen", "Survivor Space", "Perm Gen"),
    PARALLEL("PS Eden Space", "PS Old Gen", "PS Survivor Space", "PS Perm Gen"),
    CMS("Par Eden Space", "CMS Old Gen", "Par Survivor Space", "CMS Perm Gen"),
    G1("G1 Eden Space", "G1 Old Gen", "G1 Survivor Space", "G1 Perm Gen");

    private final String edenSpace;
    private final String oldSpace;
    private final String survivorSpace;
    /**
     * The Perm Gen names match only JVMs that still have a permanent generation; on a JVM with
     * Metaspace no pool carries them.
     */
    private final String permGen;

    MemoryPoolType(String edenSpace, String oldSpace, String survivorSpace, String permGen) {
        this.edenSpace = edenSpace;
        this.oldSpace = oldSpace;
        this.survivorSpace = survivorSpace;
        this.permGen = permGen;
    }

    public String edenSpace() {
        return edenSpace;
    }

    public String oldSpace() {
        return oldSpace;
    }

    public String survivorSpace() {
        return survivorSpace;
    }

    public String permGen() {
        return permGen;
    }

    /**
     * Every collector of Java 8 and later shares the one "Metaspace" pool.
     */
    public String metaspace() {
        return "Metaspace";
    }
}
