/*
 * Names four kinds of photo set: recent, popular, user and search.
 */
package com.draroza.zenfolio.browser.fragment;

public enum PhotoSetType{
	RECENT,
	POPULAR,
	USER,
	SEARCH
}
