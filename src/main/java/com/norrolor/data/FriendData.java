/*
 * Serializable record of a friend relation or request between two users: friend id, sender and
 * receiver ids and names, type, state, message text and a selection flag. Strings start empty and
 * ints at 0, so a fresh object returns "" rather than null until a setter stores null.
 */
package com.norrolor.data;

import java.io.Serializable;

public class FriendData implements Serializable{
	private int friendId = 0;
	private int fromUserId = 0;
	private int toUserId = 0;
	private String fromUsername = "";
	private String toUsername="";
	private String fromFullname = "";
	/**
	 * toUserFullname and toFullname are separate fields with separate setters. Nothing copies one
	 * into the other, so a reader must know which one was filled.
	 */
	private String toUserFullname="";
	private String toFullname = "";
	private int type = 0;
	private int state = 0;
	private String content = "";
	/**
	 * Tied to no other field; changing it affects only what isSelect returns.
	 */
	private boolean isSelect = false;
	public void setType(int type) {
		this.type = type;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getFriendId() {
		return friendId;
	}
	public int getFromUserId() {
		return fromUserId;
	}
	public int getState() {
		return state;
	}
	public int getToUserId() {
		return toUserId;
	}
	public int getType() {
		return type;
	}
	public String getContent() {
		return content;
	}
	public String getFromFullname() {
		return fromFullname;
	}
	public String getFromUsername() {
		return fromUsername;
	}
	public String getToFullname() {
		return toFullname;
	}
	public String getToUserFullname() {
		return toUserFullname;
	}
	public String getToUsername() {
		return toUsername;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setToFullname(String toFullname) {
		this.toFullname = toFullname;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public void setContent(String content) {
		this.content = content;
	}
	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
	public void setFromFullname(String fromFullname) {
		this.fromFullname = fromFullname;
	}
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}
	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}
	public void setToUserFullname(String toUserFullname) {
		this.toUserFullname = toUserFullname;
	}
	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}
	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}


}
