/*
 * Flat holder for stream media parameters: video codec, bitrate, size, frame rate and colour
 * depth, plus audio sample rate, bitrate, wave format, channels, block align, sample bits and
 * frame interval. It is built from either a TLV stream-format record or a VOD info response. Both
 * constructors copy field by field without validation.
 */
package com.sydefen.protocol;

import com.video.h264.EyeProtocolParser;

import common.util.Log;

public class StreamDataFormat {		
	public  byte videoChannel;
	public  byte audioChannel;
	public  byte dataType;
	public  byte reserve;
	//-----------音频相关-------------------
	public  int  samplesPerSecond;
	public int   audiobitrate;
	public short waveFormat;
	public short channelNumber;
	public short blockAlign;
	public short bitsPerSample;
	public short frameInterval;		
	public short audioreserve;
	//-------视频相关 and 协议相关----------
	public  int codecId;
	public int videobitrate;
	public short width;
	public short height;
	public  byte framerate;
	public  byte colorDepth;
	public short videoreserve;		

	/**
	 * Copies every field, including the channel numbers and reserve byte; the audio frame interval
	 * comes from audioframeInterval.
	 */
	public StreamDataFormat(TLV_V_StreamDataFormat daStream){
		videoChannel	= daStream.videoChannel;
		audioChannel	= daStream.audioChannel;
		dataType		= daStream.dataType;
		// Logs the data type on every construction.
		Log.e("StreamDataFormat", "流数据类型"+dataType);
		reserve			= daStream.reserve;
		
		codecId			= daStream.codecId;
		videobitrate	= daStream.videobitrate;
		width			= daStream.width;
		height			= daStream.height;
		framerate		= daStream.framerate;
		colorDepth		= daStream.colorDepth;
		videoreserve	= daStream.videoreserve;
		
		samplesPerSecond= daStream.samplesPerSecond;
		audiobitrate	= daStream.audiobitrate;
		waveFormat		= daStream.waveFormat;
		channelNumber	= daStream.channelNumber;
		blockAlign		= daStream.blockAlign;
		bitsPerSample	= daStream.bitsPerSample;
		frameInterval	= daStream.audioframeInterval;
		audioreserve	= daStream.audioreserve;

	};
	/**
	 * The VOD response supplies no channel or reserve values here, so videoChannel, audioChannel
	 * and reserve keep Java's default of 0.
	 */
	public StreamDataFormat(EyeProtocolParser.VodInfoResponseFormat rponseFormat){
		dataType		= rponseFormat.datatype;
		
		codecId			= rponseFormat.codecId;
		videobitrate	= rponseFormat.videobitrate;
		width			= rponseFormat.width;
		height			= rponseFormat.height;
		framerate		= rponseFormat.framerate;
		colorDepth		= rponseFormat.colorDepth;
		videoreserve	= rponseFormat.videoreserve;
		
		samplesPerSecond= rponseFormat.samplesPerSecond;
		audiobitrate	= rponseFormat.audiobitrate;
		waveFormat		= rponseFormat.waveFormat;
		channelNumber	= rponseFormat.channelNumber;
		blockAlign		= rponseFormat.blockAlign;
		bitsPerSample	= rponseFormat.bitsPerSample;
		frameInterval	= rponseFormat.frameInterval;
		audioreserve	= rponseFormat.audioreserve;

	};
}
