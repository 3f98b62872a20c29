/*
 * Builds a message from a fixed 36-byte header of nine 4-byte ints, followed by the text of an
 * optional JSONObject. serialize passes every header int through MyUtil.ChangeByteOrder, sets
 * dwLen from the JSON byte count at that moment, then appends the JSON bytes.
 */
package com.sydefen.protocol;

import common.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class TransParantData {
		/**
		 * 36 is nine header fields times four bytes each.
		 */
		public  final static int DMS_WITHOUT_JASON_LEN = 36; //dms协议中除去jason的字段长度
		private int dwSize; //结构体长度（不含json）
		private int dwFlag; //The flag of the protocol
		private int dwVersion; //The version of the protocol
		private int dwCommand; //The command of the protocol.
		private int dwErrorNo; //The error NO of the protocol
		private int dwLen; //The length of the JSON data
		private int dwSeq; //sequence number
		private int dwChannel; //channel
		private int dwRes; //reserved int
		private JSONObject myjsonObject = null;
		/**
		 * Leaves dwSize, dwCommand and dwSeq at 0 with no JSON, so serialize emits only the
		 * header, with zero size and length.
		 */
		public TransParantData (){
			dwSize = 0;
			dwFlag = 9000;
			dwVersion = 1;
			dwErrorNo = 0;
			dwChannel = 0;
			dwRes = 0;
		}
		public TransParantData (int dmsCmd , JSONObject jsonObject , int Seq){
			dwSize = 0;
			dwFlag = 9000;
			dwVersion = 1;
			dwErrorNo = 0;
			dwChannel = 0;
			dwRes = 0;
			dwSize = DMS_WITHOUT_JASON_LEN;
			this.dwCommand = dmsCmd;
			this.myjsonObject = jsonObject;
			this.dwSeq = Seq;
		}


		/**
		 * Returns the byte length of the JSON text, not the header size, and 0 when there is no
		 * JSON; for example, {"a":1} gives 7.
		 */
		public int GetStructSize()
		{
			int ret = 0;
			if (myjsonObject != null)
				ret = myjsonObject.toString().getBytes().length;
			return ret;
		}

		public byte[] serialize() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			MyUtil m_util = new MyUtil();
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwSize),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwFlag),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwVersion),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwCommand),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwErrorNo),4), 0, 4);
			// Recomputed on every call from the current JSON text, using the same
			// toString().getBytes() conversion as the bytes appended below, so the length field
			// matches the body written.
			dwLen = GetStructSize();
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwLen),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwSeq),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwChannel),4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dwRes),4), 0, 4);

			if (myjsonObject != null)
			{
				byte[] jsonBytes = myjsonObject.toString().getBytes();
				dos.write(jsonBytes, 0, jsonBytes.length);
			}
			baos.close();
			dos.close();
			return baos.toByteArray();
		}
}
