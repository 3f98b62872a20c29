/*
 * Eight-byte packet header holding a length and a sequence number. serialize writes it, and
 * deserialize reads it back from a given offset in a buffer. Byte-order handling is reversed
 * between the two directions. On write, only the sequence number goes through
 * MyUtil.ChangeByteOrder; on read, only the length does.
 */
package com.sydefen.protocol;

import com.video.h264.GlobalUtil;

import common.util.Log;
import common.util.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OwspPacketHeader {
	public int packet_length; // DWORD 包长
	public int packet_seq;  // DWORD 序号
	public final static int OWSPACKETSIZE = 8;
	public OwspPacketHeader (){
		
	}
	public static int GetStructSize()
	{
		return OWSPACKETSIZE;
	}
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();
		dos.write(m_util.int2bytes(packet_length), 0, 4);
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(packet_seq), 4), 0, 4);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
	public static OwspPacketHeader deserialize(byte[] bytes,int iReadBefore) throws IOException {
		// Reading starts at offset iReadBefore, and eight bytes from there are consumed: the
		// length first, then the sequence number.
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes,iReadBefore,bytes.length - iReadBefore);
        DataInputStream dis = new DataInputStream(bais);
        OwspPacketHeader daHead = new OwspPacketHeader();
        MyUtil m_util = new MyUtil();
        byte[] testbyte = new byte[4];
        
        dis.read(testbyte, 0, 4);
        daHead.packet_length = m_util.bytes2int(m_util.ChangeByteOrder(testbyte, 4));
        // A negative value means the top bit was set; it is logged in debug builds only and still
        // returned unchanged.
        if (daHead.packet_length < 0 && GlobalUtil.DEBUG){
        	Log.e("erorr paser !!!","daHead.packet_leght = " + (daHead.packet_length & 0xffffffff));
        }
        
        dis.read(testbyte, 0, 4);
        daHead.packet_seq = m_util.bytes2int(testbyte);
        
        bais.close();
	    dis.close();
	    return daHead;

	}

}
