package com.zego;

import android.text.format.Time;

/*
@brief a text message broadcast in a room
*/
public class TextMsg {
	public RoomUser SendUser = new RoomUser(); // sender
	public String Msg; // text
	public Time SendTime = new Time(); // send time
}
