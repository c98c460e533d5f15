/*
 * Serializable set of four switches named add, modify, reply and view. Each switch starts false
 * and is read through a has-prefixed getter instead of the usual is-prefixed one.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class NoticeDetailLimit implements Serializable {
	
	private static final long serialVersionUID = 1045239051774789517L;
	
	/**
	 * A new instance reports false from all four getters until a setter is called.
	 */
	private boolean add = false;
	private boolean modify = false;
	private boolean reply = false;
	private boolean view = false;
	
	public boolean hasAdd() {
		return add;
	}
	public void setAdd(boolean add) {
		this.add = add;
	}
	public boolean hasModify() {
		return modify;
	}
	public void setModify(boolean modify) {
		this.modify = modify;
	}
	public boolean hasReply() {
		return reply;
	}
	public void setReply(boolean reply) {
		this.reply = reply;
	}
	public boolean hasView() {
		return view;
	}
	public void setView(boolean view) {
		this.view = view;
	}
	
}
