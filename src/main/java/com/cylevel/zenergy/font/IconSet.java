/*
 * Describes an icon font: its file path, plus lookups from a key or an attribute index to an icon
 * code.
 */
package com.cylevel.zenergy.font;

public interface IconSet {
	CharSequence fontPath();
	CharSequence unicodeForKey(CharSequence key);
	CharSequence iconCodeForAttrIndex(int index);
}
