/*
 * Static front for a single LogSys. start builds it from the log path and buffer size in Conf and
 * starts its hourly thread, write forwards messages, and stop closes it and drops it. flush writes
 * the buffer out and then restarts, which opens a new LogSys whose file is named by the current
 * date.
 */
package com.dratatix.log;

import com.dratatix.config.Conf;

import java.util.ArrayList;

public class LogManager {

	static boolean 	logFlag = false;
	static LogSys 	logsys = null;
	static String pos = "";
	
	private static ArrayList logSenderGroup = new ArrayList();
	
	protected LogManager(){}

	public static void start(String position) {
		pos = position;
		if(logsys == null) {
			try {	
				logsys = new LogSys(Conf.getInstance().getLogInfo().getPath(), 
									Conf.getInstance().getLogInfo().getBufferSize(), pos);
			} 
			catch(Exception e) { 
				// If the log file can't be created, start returns quietly and logsys stays null,
				// so later writes only print a warning.
				return;
			}
		}
		logsys.start();
	}

	/**
	 * Log에 스트링을 추가한다.
	 *
	 * @param log 로그에 전달할 스트링
	 */
	synchronized public static void write(byte [] log) {
		if(logsys != null) logsys.write(log);
		else System.out.println("로그매니저가 시작되지 않았습니다. LogSys.start()를 호출한뒤 사용하십시오.");
	}

	/**
	 * Log에 스트링을 추가한다.
	 *
	 * @param log 로그에 전달할 스트링
	 */
	synchronized public static void write(String log) {
		if(logsys != null) {
			logsys.write(log);
			// Under Conf.DEBUG, each string message is also echoed to the console.
			if(Conf.DEBUG) System.out.println(log);
		}
		else System.out.println("로그매니저가 시작되지 않았습니다. LogSys.start()를 호출한뒤 사용하십시오.");
	}

	synchronized public static void flush(){
		if(logsys != null) logsys.flush();
		else System.out.println("로그매니저가 시작되지 않았습니다. LogSys.start()를 호출한뒤 사용하십시오.");
		
		// stop sets logsys to null, so start builds a new LogSys and thread instead of restarting
		// the closed one.
		stop();
		start(pos);
	}

	public static void stop(){
		if(logsys != null) {
			logsys.close();
			logsys = null;
		}
	}

}
