/*
 * List entry for a command: holds its label, string id and up to two descriptions, and builds the
 * text spoken for it, which an attached InstantUpdateInterface can replace at speak time.
 */
package com.elvator.common;

import android.text.TextUtils;

public class CmdListItem extends ListItem {
	public int cmdStrId;
	public String cmdStr;
	public String cmdDes = "";
	public String cmdDes2;
	public boolean notToReportSerialNum = false;
	
	public InstantUpdateInterface iInstantUpdate = null;
	public interface InstantUpdateInterface {
		public String getUpdatedString();
	}
	
	public interface TouchActionInterface {
		void doSomething(CmdListItem item);
	}
	public TouchActionInterface iTouchAction = null;
	
	public CmdListItem() {
		actionDirectly = false;
		iTouchAction = null;
	}

	public CmdListItem(int strId, String strCmd) {
		this();
		cmdStrId = strId;		
		cmdStr = strCmd;
	}
	
	public CmdListItem(int strId, String strCmd, String strDes) {
		this();
		cmdStrId = strId;
		cmdStr = strCmd;
		cmdDes = strDes;
	}
	
	public CmdListItem(int strId, String strCmd, String strDes, String strDes2) {
		this();
		cmdStrId = strId;
		cmdStr = strCmd;
		cmdDes = strDes;
		cmdDes2 = strDes2;
	}
	
	/**
	 * bIsSetGroup is stored as actionDirectly; constructors without it leave that false.
	 */
	public CmdListItem(int strId, String strCmd, boolean bIsSetGroup) {
		this();
		cmdStrId = strId;
		cmdStr = strCmd;
		actionDirectly = bIsSetGroup;
	}
	
	/**
	 * The flag is kept in this class's field and also passed to setNotToReportSerialNum.
	 */
	public CmdListItem(int strId, String strCmd, boolean bIsSetGroup, boolean notToReportSerialNum) {
		this();
		cmdStrId = strId;
		cmdStr = strCmd;
		actionDirectly = bIsSetGroup;
		this.notToReportSerialNum = notToReportSerialNum;
		setNotToReportSerialNum(notToReportSerialNum);
	}
	
	@Override
	protected String getDescription() {
		return cmdDes;
	}

	@Override
	protected String getDescription2() {
		return cmdDes2;
	}

	@Override
	protected String getItem() {
		return cmdStr;
	}
	
	/**
	 * An attached iInstantUpdate replaces the built text entirely. Otherwise the label gets an
	 * [n0] prefix and each non-empty description is appended as ,[n2] plus its text; e.g. cmdStr
	 * Call, cmdDes Home and cmdDes2 null give [n0]Call,[n2]Home.
	 */
	@Override
	protected String getSpeakString() {
		if (iInstantUpdate != null) {
			return iInstantUpdate.getUpdatedString();
		}
		StringBuilder builder = new StringBuilder();
		builder.append("[n0]").append(cmdStr);
		if (!TextUtils.isEmpty(cmdDes)) {
			builder.append(",[n2]").append(cmdDes);
		}
		if (!TextUtils.isEmpty(cmdDes2)) {
			builder.append(",[n2]").append(cmdDes2);
		}
		return builder.toString();
	}

}
