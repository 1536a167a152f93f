/*
 * Base for list items that give spoken text from a custom Readable when one is set, otherwise from
 * the subclass's getDfCommonSpeakString. The item also carries a flag for not reporting its serial
 * number.
 */
package com.elvator.common.view;

import android.content.Context;

import com.elvator.common.speaker.Readable;

public abstract class CommonListItem {
	private Readable custSpeaker = null;
	private boolean notToReportSerialNum = false;  

	public CommonListItem() {
		this(null);
	}

	public CommonListItem(Readable custSpeakr) {
		setCustSpeaker(custSpeakr);
	}

	/**
	 * Declared final so subclasses cannot skip a custom speaker that has been set.
	 */
	public final String getCommonSpeakString(Context context) {
		if (this.custSpeaker != null) {
			return this.custSpeaker.getSpeakStringToRead();
		} else {
			return getDfCommonSpeakString(context);
		}
	}

	public Readable getCustSpeaker() {
		return custSpeaker;
	}

	public boolean notToReportSerialNum() {
		return this.notToReportSerialNum;
	}

	public void setCustSpeaker(Readable custSpeaker) {
		this.custSpeaker = custSpeaker;
	}

	public void setNotToReportSerialNum(boolean notToReportSerialNum) {
		this.notToReportSerialNum = notToReportSerialNum;
	}

	protected abstract String getDfCommonSpeakString(Context context);
}
