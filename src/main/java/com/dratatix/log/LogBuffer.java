/*
 * Collects log lines in memory until a caller copies the bytes out and resets the buffer. Each
 * line is a bracketed local timestamp, then the message, then a newline.
 */
package com.dratatix.log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBuffer {
	ByteArrayOutputStream buffer = null;
	int		maxSize = 0;

	Date 	currentTime = null;
	SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
	
	public LogBuffer(int bufferSize){
		maxSize = bufferSize;
		buffer = new ByteArrayOutputStream (bufferSize);
	}

	public byte [] getBufferData(){	return buffer.toByteArray(); 	}
	public void reset(){ buffer.reset();	}
	public int size(){ return buffer.size(); }

	/**
	 * Text is encoded with the platform default charset. maxSize is not enforced here; LogSys
	 * compares size() with it after each write.
	 */
	public void write (long timeStamp, byte[] msg) throws Exception{
		currentTime = new Date(timeStamp);
		String now = dateFormat.format(currentTime);
		buffer.write(now.getBytes());
		buffer.write(msg);
		buffer.write("\n".getBytes());
	}

}
