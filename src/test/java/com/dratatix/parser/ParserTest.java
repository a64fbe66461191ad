package com.dratatix.parser;

import static org.junit.Assert.*;

import com.dratatix.Capture;
import com.dratatix.config.Conf;

import org.junit.After;
import org.junit.Test;

public class ParserTest {
	@After public void reset() { Conf.getInstance().reset(); }

	@Test public void mainPrintsTheStreamLengthThenTheStream() {
		String[] lines = Capture.out(() -> Parser.main(new String[] { "conf/phos.xml" })).split("\n");
		assertEquals(2, lines.length);
		assertEquals(String.valueOf(lines[1].length()), lines[0]);
		assertTrue(lines[1], lines[1].startsWith("<PHOS><SERVER_PORT>9000</SERVER_PORT><LOG_PATH>.</LOG_PATH>"));
		assertTrue(lines[1], lines[1].endsWith("<WORKER_DBNAME>STOCK</WORKER_DBNAME></WORKER_DETAIL></WORKER></PHOS>"));
	}
}
