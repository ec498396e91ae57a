package com.zego;

/*
@brief a user in a room
*/
public class RoomUser {
	public String strID; // user id
	public String strName; // user name
}
