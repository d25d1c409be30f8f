/*
 * Lazily creates one shared IFetchMetaFields, using double-checked locking on a volatile field so
 * that the class named in configuration is instantiated once.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.Strings;

public class FetchMetaFieldFactory {
	private static volatile IFetchMetaFields fetchMetaFields = null;
	private final static Object LOCKER = new Object();

	public static IFetchMetaFields getFetchMetaFieldsImpl() {
		if (fetchMetaFields == null) {
			synchronized (LOCKER) {
				if (fetchMetaFields == null) {
					String fetchMetaFieldImplClassName = Log4xManager.config().fetchMetaFieldImplClass();
					IFetchMetaFields fetchMetaFieldTmp;
					// A blank class name, or any reflection failure such as a missing class or one
					// without an accessible no-arg constructor, falls back to the default
					// implementation. The result is cached either way, so a failure is not
					// retried.
					if (Strings.isNotBlank(fetchMetaFieldImplClassName)) {
						try {
							fetchMetaFieldTmp = (IFetchMetaFields) Class.forName(fetchMetaFieldImplClassName).newInstance();
						} catch (Exception ex) {
							fetchMetaFieldTmp = IFetchMetaFields.DEFAULT_FETCH_META_FIELDS_IMPL;
							Logger.error("instantiating fetchMetaFieldsImpl failed, will use DEFAULT_FETCH_META_FIELDS_IMPL.", ex);
						}
					} else {
						fetchMetaFieldTmp = IFetchMetaFields.DEFAULT_FETCH_META_FIELDS_IMPL;
					}
					// Assigned only after the choice is complete, so other threads reading the
					// volatile field never see a partly decided value.
					fetchMetaFields = fetchMetaFieldTmp;
				}
			}
		}
		return fetchMetaFields;
	}
}
