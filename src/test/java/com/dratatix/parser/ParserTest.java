/*
 * Tests Parser's printing, in-place editing and value handling. Editing tests work on a temporary
 * copy of conf/phos.xml loaded into Conf, so changeValue and insertValue rewrite the copy instead
 * of the checked-in file; @After resets Conf between tests.
 */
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
		// main prints two lines: the stream's length, then the stream itself on one line.
		String[] lines = Capture.out(() -> Parser.main(new String[] { "conf/phos.xml" })).split("\n");
		assertEquals(2, lines.length);
		assertEquals(String.valueOf(lines[1].length()), lines[0]);
		assertTrue(lines[1], lines[1].startsWith("<PHOS><SERVER_PORT>9000</SERVER_PORT><LOG_PATH>.</LOG_PATH>"));
		assertTrue(lines[1], lines[1].endsWith("<WORKER_DBNAME>STOCK</WORKER_DBNAME></WORKER_DETAIL></WORKER></PHOS>"));
	}

	@Test public void changeValueEditsTheLoadedFileOnlyWhereTheValueIs() throws Exception {
		Path copy = loadCopy();
		String before = Files.readString(copy);
		// A change applies only where the element currently holds the given old value.
		assertTrue(Parser.changeValue("SERVER_PORT", "9000", "9100"));
		assertTrue(Parser.changeValue("WORKER_IP", "localhost", "dbhost"));
		// The expected text is the original with just those two values swapped, so the rest of the
		// file keeps its layout.
		String after = before.replace("<SERVER_PORT>9000<", "<SERVER_PORT>9100<").replace(">localhost<", ">dbhost<");
		assertEquals(after, Files.readString(copy));
		// With a wrong old value, 1234, it returns false and leaves the file as it was.
		assertFalse(Parser.changeValue("SERVER_PORT", "1234", "9200"));
		assertEquals(after, Files.readString(copy));
	}

	@Test public void insertValueAddsToTheLoadedFile() throws Exception {
		Path copy = loadCopy();
		assertTrue(Parser.insertValue("VALID_CLIENTS", "<VALID_CLIENT>2000</VALID_CLIENT>"));
		assertFalse(Parser.insertValue("NO_SUCH_TAG", "<VALID_CLIENT>3000</VALID_CLIENT>"));
		// Reloading the copy shows the insert was saved: 2000 is now valid, while the insert under
		// a missing tag added nothing.
		Conf.getInstance().reset();
		Conf.getInstance().initialize(copy.toString());
		assertTrue(Conf.getInstance().getClientGroup().isValid(2000));
		assertFalse(Conf.getInstance().getClientGroup().isValid(3000));
	}

	@Test public void valuesAreReadWholeAndEmptyElementsDoNotStopTheParse() throws Exception {
		Conf c = Conf.getInstance();
		// Empty elements come before SERVER_PORT, so reading 9000 shows parsing goes on past them;
		// the escaped LOG_PATH must come back as one decoded string.
		c.initialize(Capture.write(tmp.newFile("values.xml"), """
			<PHOS>
				<DEBUG></DEBUG><CLIENT_VERSION></CLIENT_VERSION>
				<WORKER><WORKER_DETAIL><WORKER_IP>hostA</WORKER_IP><WORKER_IS_GROUP></WORKER_IS_GROUP></WORKER_DETAIL></WORKER>
				<PDB_ID>phos</PDB_ID><PDB_PW></PDB_PW>
				<LOG_PATH>my logs &lt;1&gt; dir</LOG_PATH>
				<SERVER_PORT>9000</SERVER_PORT>
			</PHOS>
			"""));
		assertEquals(9000, c.SERVER_PORT);
		assertNull(c.getWorkerGroupList());
		assertEquals("phos", c.getSyncDB().id);
		// An empty element yields null, not an empty string.
		assertNull(c.getSyncDB().pw);
		assertEquals("my logs <1> dir", c.getLogInfo().getPath());
	}

	@Test public void aMalformedFileIsReportedByFatalError() throws Exception {
		String path = Capture.write(tmp.newFile("bad.xml"), "<PHOS><SERVER_PORT>9000</PHOS>");
		String err = Capture.err(() -> Parser.main(new String[] { path }));
		// The unclosed SERVER_PORT makes the parse fail, and the error goes to System.err with a
		// "[Fatal Error]" prefix.
		assertTrue(err, err.startsWith("[Fatal Error] org.xml.sax.SAXParseException; "));
	}
}
