package com.ai.aif.log4x.message.format;

/**
 * Supplies extra meta fields to messages; the class named by fetchMetaFieldImplClass implements it.
 */
public interface IFetchMetaFields {

	/**
	 * Used when the configured class cannot be loaded: it supplies nothing.
	 */
	IFetchMetaFields DEFAULT_FETCH_META_FIELDS_IMPL = new IFetchMetaFields() {
	};
}
