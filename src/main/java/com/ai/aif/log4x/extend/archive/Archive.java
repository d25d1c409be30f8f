/*
 * Lets a launcher treat any container of entries alike: it iterates the entries and uses getUrl as
 * one class path element.
 */
package com.ai.aif.log4x.extend.archive;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An archive of entries that a class loader can read through {@link #getUrl()}.
 */
public interface Archive extends Iterable<Archive.Entry> {

	/**
	 * The URL a class loader reads this archive from.
	 */
	URL getUrl() throws MalformedURLException;

	/**
	 * One entry of an archive.
	 */
	interface Entry {

		String getName();
	}
}
