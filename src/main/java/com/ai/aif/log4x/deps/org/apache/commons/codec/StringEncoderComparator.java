package com.ai.aif.log4x.deps.org.apache.commons.codec;

import org.apache.commons.codec.EncoderException;

import java.util.Comparator;

/**
 * Compares two Strings using a {@link StringEncoder}.
 */
public class StringEncoderComparator implements Comparator {
    
    private final StringEncoder stringEncoder;

    /**
     * Constructs an instance without a {@link StringEncoder}.
     */
    public StringEncoderComparator() {
        // compare needs an encoder, but this constructor leaves it null.
        this.stringEncoder = null;
    }

    /**
     * Constructs an instance using the given {@link StringEncoder}.
     * 
     * @param stringEncoder
     *            the {@link StringEncoder} with which to encode Strings for
     *            comparison
     */
    public StringEncoderComparator(final StringEncoder stringEncoder) {
        this.stringEncoder = stringEncoder;
    }

    /**
     * Compares two strings using the StringEncoder that this Comparator is
     * constructed with.
     * 
     * @param o1
     *            the object to compare
     * @param o2
     *            the object to compare to
     * @return the Comparable.compareTo() return code or 0 if an encoding error
     *         was caught.
     * @see Comparable
     */
    public int compare(final Object o1, final Object o2) {
        // The encoder's results must be mutually Comparable, or a ClassCastException escapes. An
        // EncoderException makes the two values compare as equal (0).
        int compareCode = 0;
        try {
            Comparable s1 = (Comparable) this.stringEncoder.encode(o1);
            Comparable s2 = (Comparable) this.stringEncoder.encode(o2);

            compareCode = s1.compareTo(s2);
        } catch (EncoderException ee) {
            compareCode = 0;
        }

        return compareCode;
    }
}
