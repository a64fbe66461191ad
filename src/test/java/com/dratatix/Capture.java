/*
 * Runs a job with System.out or System.err redirected to an in-memory UTF-8 buffer and returns
 * what it printed; also writes config XML to a file and returns its path.
 */
package com.dratatix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/* 테스트 도우미: 화면 출력을 잡고, 설정 화일을 쓴다. */
public class Capture {
	public static String out(Runnable job) { return capture(false, job); }

	public static String err(Runnable job) { return capture(true, job); }

	static String capture(boolean err, Runnable job) {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(buf, true, StandardCharsets.UTF_8);
		if(err) System.setErr(ps); else System.setOut(ps);
		// Restoring in finally keeps the console intact if job throws, but the exception then
		// propagates and no text is returned.
		try { job.run(); }
		finally { if(err) System.setErr(old); else System.setOut(old); }
		return buf.toString(StandardCharsets.UTF_8);
	}

	public static String write(File file, String xml) throws Exception {
		Files.writeString(file.toPath(), xml);
		return file.getPath();
	}
}
