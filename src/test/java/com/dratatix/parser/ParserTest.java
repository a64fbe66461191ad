package com.dratatix.parser;

import static org.junit.Assert.*;

import com.dratatix.Capture;
import com.dratatix.config.Conf;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void reset() { Conf.getInstance().reset(); }

	/* conf/phos.xml 의 사본을 읽어 들이고 그 경로를 돌려준다. */
	Path loadCopy() throws Exception {
		Path copy = tmp.getRoot().toPath().resolve("phos.xml");
		Files.copy(Path.of("conf/phos.xml"), copy);
		Conf.getInstance().initialize(copy.toString());
		return copy;
	}

	@Test public void mainPrintsTheStreamLengthThenTheStream() {
		String[] lines = Capture.out(() -> Parser.main(new String[] { "conf/phos.xml" })).split("\n");
		assertEquals(2, lines.length);
		assertEquals(String.valueOf(lines[1].length()), lines[0]);
		assertTrue(lines[1], lines[1].startsWith("<PHOS><SERVER_PORT>9000</SERVER_PORT><LOG_PATH>.</LOG_PATH>"));
		assertTrue(lines[1], lines[1].endsWith("<WORKER_DBNAME>STOCK</WORKER_DBNAME></WORKER_DETAIL></WORKER></PHOS>"));
	}

	@Test public void changeValueEditsTheLoadedFileOnlyWhereTheValueIs() throws Exception {
		Path copy = loadCopy();
		String before = Files.readString(copy);
		assertTrue(Parser.changeValue("SERVER_PORT", "9000", "9100"));
		assertTrue(Parser.changeValue("WORKER_IP", "localhost", "dbhost"));
		String after = before.replace("<SERVER_PORT>9000<", "<SERVER_PORT>9100<").replace(">localhost<", ">dbhost<");
		assertEquals(after, Files.readString(copy));
		assertFalse(Parser.changeValue("SERVER_PORT", "1234", "9200"));
		assertEquals(after, Files.readString(copy));
	}

	@Test public void insertValueAddsToTheLoadedFile() throws Exception {
		Path copy = loadCopy();
		assertTrue(Parser.insertValue("VALID_CLIENTS", "<VALID_CLIENT>2000</VALID_CLIENT>"));
		assertFalse(Parser.insertValue("NO_SUCH_TAG", "<VALID_CLIENT>3000</VALID_CLIENT>"));
		Conf.getInstance().reset();
		Conf.getInstance().initialize(copy.toString());
		assertTrue(Conf.getInstance().getClientGroup().isValid(2000));
		assertFalse(Conf.getInstance().getClientGroup().isValid(3000));
	}

	@Test public void aMalformedFileIsReportedByFatalError() throws Exception {
		String path = Capture.write(tmp.newFile("bad.xml"), "<PHOS><SERVER_PORT>9000</PHOS>");
		String err = Capture.err(() -> Parser.main(new String[] { path }));
		assertTrue(err, err.startsWith("[Fatal Error] org.xml.sax.SAXParseException; "));
	}
}
