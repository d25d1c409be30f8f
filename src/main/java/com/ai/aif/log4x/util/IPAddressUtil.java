/*
 * Tests whether an IPv4 address is in a CIDR range by packing both addresses into 32-bit ints and
 * comparing them under the prefix mask.
 */
package com.ai.aif.log4x.util;

/**
 * IPv4 address ranges.
 */
public final class IPAddressUtil {

	private IPAddressUtil() {
	}

	/**
	 * Whether the IPv4 address lies in the CIDR range, e.g. 10.1.2.3 in 10.1.0.0/16. A malformed
	 * address or range is not in range.
	 */
	public static boolean isInRange(String ip, String cidr) {
		try {
			String[] parts = cidr.trim().split("/");
			int bits = Integer.parseInt(parts[1].trim());
			// A prefix of 0 takes the zero mask because Java shifts an int by the count mod 32, so
			// -1 << 32 would stay -1; /16 gives -1 << 16, 0xFFFF0000.
			int mask = bits == 0 ? 0 : -1 << (32 - bits);
			return (toInt(ip) & mask) == (toInt(parts[0]) & mask);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static int toInt(String ip) {
		String[] octets = ip.trim().split("\\.");
		if (octets.length != 4) {
			throw new IllegalArgumentException("Not an IPv4 address: " + ip);
		}
		int value = 0;
		for (String octet : octets) {
			int n = Integer.parseInt(octet);
			if (n < 0 || n > 255) {
				throw new IllegalArgumentException("Not an IPv4 address: " + ip);
			}
			value = (value << 8) | n;
		}
		return value;
	}
}
