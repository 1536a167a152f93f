package com.elvator.common.speaker;

/**
 * Gives the text to speak for a list item in place of its default.
 */
public interface Readable {
	String getSpeakStringToRead();
}
