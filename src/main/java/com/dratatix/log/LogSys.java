/*
 * Background thread that holds log messages in a LogBuffer and moves them into a LogFile. write
 * flushes early once the buffer passes its size. The thread wakes every hour, switches files when
 * the day of month has changed, and then flushes. Buffer access is synchronized on this object, so
 * the thread and writers never interleave. close stops the thread and flushes what is left.
 */
package com.dratatix.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogSys extends Thread {

	public static final int MINUTE = 1000*60;

	LogBuffer logBuffer = null;
	LogFile logFile = null;

	DateFormat dateFormat = new SimpleDateFormat("dd");
	String current_day = null;
	String former_day = null;
	
	boolean stop = false;
	
	public LogSys(String dir, int bufferSize, String position) throws Exception{
		logBuffer = new LogBuffer(bufferSize);
		logFile = new LogFile(dir, position);
	}

	synchronized public void close(){
		stop = true;
		try { this.interrupt(); } catch(Exception e){}
		if(logBuffer.size() > 0) {
			logFile.flush(logBuffer.getBufferData());
			logBuffer.reset();
		}
	}

	public void run(){
		while(!stop){
			// MINUTE*60 is 3,600,000 ms, one hour; the interrupt sent by close ends the thread
			// here.
			try { Thread.sleep(MINUTE*60); } 
			catch(InterruptedException e){ return;}
					
			synchronized(this) {
				long timeStamp = System.currentTimeMillis();
				current_day = dateFormat.format(new Date(timeStamp));
			
				if(former_day == null) former_day = current_day;
			
				// Only the day of month is compared, e.g. former "31" and current "01" triggers a
				// switch. Pending data goes to the old file before changeLogFile opens the new
				// one.
				if(!former_day.equals(current_day)) {	
					logFile.flush(logBuffer.getBufferData());
					logBuffer.reset();
					logFile.changeLogFile();
				}
				
				former_day = current_day;
				logFile.flush(logBuffer.getBufferData());
				logBuffer.reset();
			}
		}
	}

	synchronized public void write(byte [] msg){
		long timeStamp =  System.currentTimeMillis();
		try {
			logBuffer.write(timeStamp, msg);
		}
		catch (Exception e){
			// If appending fails, whatever was already buffered is written out and discarded.
			logFile.flush(logBuffer.getBufferData());
			logBuffer.reset();
		}

		// The flush comes only after maxSize is exceeded, so a block can overshoot by one line.
		// For example, with maxSize 1024, 1000 bytes buffered plus a 50-byte line flushes 1050
		// bytes.
		if(logBuffer.size() > logBuffer.maxSize) {
			logFile.flush(logBuffer.getBufferData());
			logBuffer.reset();
		}
	}

	synchronized public void write(String msg){
		write(msg.getBytes());
	}

	synchronized public void flush(){
		logFile.flush(logBuffer.getBufferData());
		logBuffer.reset();
	}

}
