/*
 * Opens a per-day log file, named from a directory, a position label and the current date, and
 * appends raw byte blocks to its end. flush writes one block at a time. changeLogFile closes the
 * current file and opens the one for today's date, so the caller decides when the day has changed.
 */
package com.dratatix.log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {

	String dir;
	String position;
	
	RandomAccessFile logFile = null;

	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	public LogFile(String dir, String position)	throws Exception {
		// A null or empty dir means the current directory, and a missing trailing separator is
		// added so the file name joins correctly.
		if(dir == null || dir.equals("")) dir = "." + File.separator;
		else {
			if(!dir.endsWith(File.separator)) dir += File.separator;
		}
		
		this.dir = dir;
		this.position = position;

		String fileName = dir + position + "_" + dateFormat.format(new Date()) + ".log";

		try {	
			logFile = new RandomAccessFile(fileName, "rw");
			// Seeking to the current length makes "rw" mode append, so logs already written that
			// day are kept.
			logFile.seek(logFile.length());
		} 
		catch(Exception e) {
			System.out.println("로그 화일을 생성하지 못했습니다. Log Manager는 시작되지 않습니다.");
			System.out.println("이유 : " + e.getMessage());
			// The failure is rethrown after printing, so the LogSys constructor and
			// LogManager.start see it.
			throw e;
		}
	}

	public void flush(byte [] log){
		try {
			logFile.write(log);
		}
		catch(IOException e) {
			System.out.println("로그 버퍼를 로그 화일에 쓸 수 없습니다.");
			System.out.println("이유 : " + e.getMessage());
		}
	}

	public void changeLogFile() {	
		String fileName = dir + position + "_" + dateFormat.format(new Date()) + ".log";
		try {	
			logFile.close();
			logFile = new RandomAccessFile(fileName, "rw");
			logFile.seek(logFile.length());
		} 
		catch(Exception e) {
			System.out.println("로그 화일을 생성하지 못했습니다.");
			System.out.println("이유 : " + e.getMessage());
			logFile = null;
		}
	}

}
