/*
 * Tests LogManager against a temporary log folder: load() writes a config with LOG_PATH and a 1K
 * buffer, start("test") opens test_ plus today's date in that folder, and the tests check when
 * buffered lines reach the file. @After stops the manager and resets Conf so nothing carries over.
 */
package com.dratatix.log;

import static org.junit.Assert.*;

import com.dratatix.Capture;
import com.dratatix.config.Conf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogManagerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void stop() {
		LogManager.stop();
		Conf.getInstance().reset();
	}

	void load(String logPath) throws Exception {
		Conf.getInstance().initialize(Capture.write(tmp.newFile("phos.xml"),
			"<PHOS><LOG_PATH>" + logPath + "</LOG_PATH><LOG_BUFFERSIZE>1K</LOG_BUFFERSIZE></PHOS>"));
	}

	File logFile() {
		return new File(tmp.getRoot(), "test_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
	}

	@Test public void writesTimedLinesOnFlushOnAFullBufferAndOnStop() throws Exception {
		load(tmp.getRoot().getPath());
		File log = logFile();
		LogManager.start("test");
		LogManager.write("hello");
		// Writes stay in the buffer until flushed, so the file is still empty.
		assertEquals(0, log.length());
		LogManager.flush();
		String line = "\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\]";
		assertTrue(Files.readString(log.toPath()).matches(line + "hello\n"));
		String big = "x".repeat(2000);
		// 2000 bytes exceed the 1K buffer, so this line reaches the file without a flush.
		LogManager.write(big);
		assertTrue(Files.readString(log.toPath()).matches(line + "hello\n" + line + big + "\n"));
		LogManager.write("bye".getBytes());
		// stop() flushes what is left, including the byte-array write.
		LogManager.stop();
		assertTrue(Files.readString(log.toPath()).matches(line + "hello\n" + line + big + "\n" + line + "bye\n"));
	}

	@Test public void noBytesAreLostWhileAnotherThreadFlushes() throws Exception {
		load(tmp.getRoot().getPath());
		File log = logFile();
		LogManager.start("test");
		// One thread adds 5000 one-byte lines while the test thread flushes in a loop; the line
		// count shows no write is dropped between flushes.
		Thread writer = new Thread(() -> { for(int i = 0; i < 5000; i++) LogManager.write("x".getBytes()); });
		Capture.out(() -> {
			writer.start();
			while(writer.isAlive()) LogManager.flush();
		});
		LogManager.stop();
		assertEquals(5000, Files.readAllLines(log.toPath()).size());
	}

	@Test public void doesNotStartWithoutItsLogFolder() throws Exception {
		// The folder "none" is never created, so start() fails and later writes only print a
		// warning.
		load(new File(tmp.getRoot(), "none").getPath());
		String out = Capture.out(() -> {
			LogManager.start("test");
			LogManager.write("hello");
		});
		assertTrue(out, out.contains("로그 화일을 생성하지 못했습니다. Log Manager는 시작되지 않습니다."));
		assertTrue(out, out.endsWith("로그매니저가 시작되지 않았습니다. LogSys.start()를 호출한뒤 사용하십시오.\n"));
	}
}
