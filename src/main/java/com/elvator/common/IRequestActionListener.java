package com.elvator.common;

/**
 * Told the result of an action or query handed to the screen reader.
 */
public interface IRequestActionListener {
	void onFinished(int idOrStatus);
}
