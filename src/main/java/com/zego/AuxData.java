package com.zego;

/*
@brief aux audio handed to the engine: 16-bit PCM, little-endian, channels interleaved
*/
public class AuxData {
	public byte[] DataBuf; // PCM bytes
	public int DataLen; // valid bytes in DataBuf
	public int SampleRate; // samples per second
	public int Channels; // channel count
}
