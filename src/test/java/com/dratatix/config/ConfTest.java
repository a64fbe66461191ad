/*
 * Tests the Conf singleton: each test loads XML written to a temporary folder, or the checked-in
 * conf/phos.xml, then reads the parsed values back through getters and public fields. Because
 * getInstance() shares one instance across tests, every test ends with reset(), which replaces it
 * so the next test starts empty. The FULL fixture mixes valid settings with malformed numbers to
 * check both parsing and fallbacks.
 */
package com.dratatix.config;

import static org.junit.Assert.*;

import com.dratatix.Capture;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfTest {
	/**
	 * Two values are deliberately not numbers: SYNC_PORT and the hostC WORKER_PORT are both "abc".
	 * hostC also has no WORKER_SID or WORKER_IS_GROUP, which keeps it out of the worker group
	 * list.
	 */
	static final String FULL = """
		<PHOS>
			<SERVER_PORT>9000</SERVER_PORT>
			<SYNC_PORT>abc</SYNC_PORT>
			<SYNC_INTERVAL>30</SYNC_INTERVAL>
			<CLIENT_VERSION>1.5</CLIENT_VERSION>
			<USE_DISPATCHER>OFF</USE_DISPATCHER>
			<VERSION_CHECK>ON</VERSION_CHECK>
			<IMAGE_SERVER_USE>ON</IMAGE_SERVER_USE>
			<PD_IP>pdhost</PD_IP><PD_PORT>7000</PD_PORT>
			<SYNC_TYPE>DB</SYNC_TYPE><SYNC_SCRIPT>sync.sql</SYNC_SCRIPT><SYNC_INFO>backup</SYNC_INFO>
			<PDB_TYPE>ORACLE</PDB_TYPE><PDB_IP>dbhost</PDB_IP><PDB_SID>ORCL</PDB_SID>
			<PDB_ID>phos</PDB_ID><PDB_PW>secret</PDB_PW><PDB_PORT>1521</PDB_PORT>
			<VALID_CLIENTS><VALID_CLIENT>1000</VALID_CLIENT><VALID_CLIENT>1001</VALID_CLIENT></VALID_CLIENTS>
			<LOG_PATH>logs</LOG_PATH><LOG_BUFFERSIZE>2K</LOG_BUFFERSIZE>
			<LIMIT_MEMORY>10M</LIMIT_MEMORY><PHONE>0101234</PHONE>
			<RESULT_BUFFERSIZE>1M</RESULT_BUFFERSIZE>
			<WORKER>
				<WORKER_TYPE>ORACLE</WORKER_TYPE><WORKER_POOL_COUNT>5</WORKER_POOL_COUNT>
				<WORKER_DETAIL>
					<WORKER_IP>hostA</WORKER_IP><WORKER_PORT>1521</WORKER_PORT><WORKER_SID>A</WORKER_SID>
					<WORKER_DBNAME>SALES</WORKER_DBNAME><WORKER_IS_GROUP>Y</WORKER_IS_GROUP>
				</WORKER_DETAIL>
			</WORKER>
			<WORKER>
				<WORKER_TYPE>MSSQL</WORKER_TYPE>
				<WORKER_DETAIL>
					<WORKER_IP>hostB</WORKER_IP><WORKER_PORT>1433</WORKER_PORT><WORKER_SID>B</WORKER_SID>
					<WORKER_DBNAME>STOCK</WORKER_DBNAME><WORKER_IS_GROUP>Y</WORKER_IS_GROUP>
				</WORKER_DETAIL>
				<WORKER_DETAIL>
					<WORKER_IP>hostC</WORKER_IP><WORKER_PORT>abc</WORKER_PORT><WORKER_DBNAME>HR</WORKER_DBNAME>
					<IS_ODBC>true</IS_ODBC>
				</WORKER_DETAIL>
			</WORKER>
			<SMARTAGENT><SA_IP>sahost</SA_IP><SA_PORT>8000</SA_PORT><SA_MR_PORT>8001</SA_MR_PORT></SMARTAGENT>
			<GWHOST>gw</GWHOST><GWSERV>sapgw00</GWSERV><PROGID>PHOS</PROGID>
			<USE_REFRESHER>TRUE</USE_REFRESHER><INTERVAL_DAY>2</INTERVAL_DAY>
			<INTERVAL_HOUR>3</INTERVAL_HOUR><INTERVAL_MINUTE>4</INTERVAL_MINUTE>
		</PHOS>
		""";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void reset() { Conf.getInstance().reset(); }

	String full() throws Exception { return Capture.write(tmp.newFile("phos.xml"), FULL); }

	@Test public void mainPrintsBothWorkersThenTheLastWorkersDetails() throws Exception {
		String path = full();
		String out = Capture.out(() -> Conf.main(new String[] { path }));
		// The bad "abc" port shows up as a printed NumberFormatException, and main keeps going.
		assertTrue(out, out.contains("java.lang.NumberFormatException: For input string: \"abc\""));
		// Counts default toString() prints of WorkerInfo: split with limit -1 keeps trailing
		// empties, so two occurrences give three pieces and 3 - 1 = 2.
		assertEquals(out, 2, out.split("Conf\\$WorkerInfo@", -1).length - 1);
		assertTrue(out, out.endsWith("hostB-1433-STOCK\nhostC-1521-HR\n"));
	}

	@Test public void initializeFillsConfAndResetClearsIt() throws Exception {
		Conf c = Conf.getInstance();
		c.initialize(full());
		assertEquals(9000, c.SERVER_PORT);
		// The unparsable SYNC_PORT leaves 0 instead of aborting initialize.
		assertEquals(0, c.SYNC_PORT);
		assertEquals(30, c.SYNC_INTERVAL);
		assertEquals(1.5f, c.CLIENT_VERSION, 0);
		assertFalse(Conf.useDispatcher);
		assertTrue(Conf.isVersionCheck);
		assertTrue(c.IMAGE_SERVER_USE);
		assertEquals("pdhost", c.getPD().ip);
		assertEquals(7000, c.getPD().port);
		assertEquals(Arrays.asList("DB", "sync.sql", "backup"),
			Arrays.asList(c.getDest().type.get(0), c.getDest().scriptName.get(0), c.getDest().destination.get(0)));
		Conf.PhosDB db = c.getSyncDB();
		assertEquals("ORACLE dbhost ORCL phos secret 1521",
			String.join(" ", db.sTYPE, db.ip, db.sid, db.id, db.pw, db.port));
		assertTrue(c.getClientGroup().isValid(1001));
		assertEquals("logs", c.getLogInfo().getPath());
		// Size suffixes are binary: 2K is 2 * 1024 = 2048 bytes, and 10M below is 10 * 1024 *
		// 1024.
		assertEquals(2 * 1024, c.getLogInfo().getBufferSize());
		assertEquals(10L * 1024 * 1024, c.getManagerInfo().getMemorySize());
		assertEquals(Arrays.asList("0101234"), c.getManagerInfo().getPhoneList());
		assertEquals(1024 * 1024, c.RESULT_BUFFER_SIZE);

		assertEquals(2, c.getWorkerInfoGroup().workerList.size());
		Conf.WorkerInfo first = (Conf.WorkerInfo)c.getWorkerInfoGroup().workerList.get(0);
		assertEquals("ORACLE", first.type);
		assertEquals(5, first.poolCount);
		// getWorkerInfo() holds the last WORKER, whose details are hostB then hostC; hostC's port
		// "abc" is expected to come back as 1521.
		Conf.Info hostC = (Conf.Info)c.getWorkerInfo().dest.get(1);
		assertEquals("hostC", hostC.ip);
		assertEquals(1521, hostC.port);
		assertTrue(hostC.isODBC);

		Conf.SmartAgent sa = (Conf.SmartAgent)c.getSmartAgentGroup().saList.get(0);
		assertEquals("sahost 8000 8001", sa.ip + " " + sa.port + " " + sa.mport);
		assertEquals("gw sapgw00 PHOS", c.getRFCInfo().gwHost + " " + c.getRFCInfo().gwServ + " " + c.getRFCInfo().programID);
		assertTrue(c.CONNECTIONREFRESH_USE);
		assertEquals("2 3 4", c.CONNECTIONREFRESH_INTERVAL_DAY + " " + c.CONNECTIONREFRESH_INTERVAL_HOUR + " " + c.CONNECTIONREFRESH_INTERVAL_MINUTE);

		// After reset getInstance() hands out a new object, and reloading conf/phos.xml shows none
		// of FULL's values survive: one worker, no client 1001, no PD entry.
		c.reset();
		assertNotSame(c, Conf.getInstance());
		Conf.getInstance().initialize("conf/phos.xml");
		assertEquals(1, Conf.getInstance().getWorkerInfoGroup().workerList.size());
		assertFalse(Conf.getInstance().getClientGroup().isValid(1001));
		assertNull(Conf.getInstance().getPD());
	}

	@Test public void workerGroupListHoldsTheGroupedDetailsOfAllWorkers() throws Exception {
		Conf.getInstance().initialize(full());
		// Only details with WORKER_IS_GROUP set to Y are listed, as ip-port-sid, so hostC is left
		// out.
		assertEquals(Arrays.asList("hostA-1521-A", "hostB-1433-B"), Conf.getInstance().getWorkerGroupList());
		Conf.getInstance().reset();
		Conf.getInstance().initialize(Capture.write(tmp.newFile("plain.xml"),
			"<PHOS><WORKER><WORKER_DETAIL><WORKER_IP>hostA</WORKER_IP></WORKER_DETAIL></WORKER></PHOS>"));
		// With no grouped detail the list is null, not empty.
		assertNull(Conf.getInstance().getWorkerGroupList());
	}

	@Test public void bufferSizesTakeMAndKSuffixesAndFallBackToDefaults() {
		Conf c = Conf.getInstance();
		String[] given = { "3m", "4k", "512", "big" };
		// Fallbacks for unparsable input: 100 KB for the log buffer and 500 KB for the result
		// buffer.
		int[] log = { 3 * 1024 * 1024, 4 * 1024, 512, 100 * 1024 };
		int[] result = { 3 * 1024 * 1024, 4 * 1024, 512, 500 * 1024 };
		long[] memory = { 3L * 1024 * 1024, 200 * 1024 * 1024, 200 * 1024 * 1024, 200 * 1024 * 1024 };
		// Each input goes to all three setters and is checked against the same index of log,
		// result and memory. Example: "4k" gives 4096 for log and result, but the memory size only
		// takes the M suffix, so it falls back to 200 MB, as do "512" and "big".
		for(int i = 0; i < given.length; i++) {
			c.getLogInfo().setBufferSize(given[i]);
			c.setResultBufferSize(given[i]);
			c.getManagerInfo().setBufferSize(given[i]);
			assertEquals(given[i], log[i], c.getLogInfo().getBufferSize());
			assertEquals(given[i], result[i], c.RESULT_BUFFER_SIZE);
			assertEquals(given[i], memory[i], c.getManagerInfo().getMemorySize());
		}
	}

	@Test public void isValidKnowsOnlyTheAddedClients() {
		Conf.ClientGroup cg = Conf.getInstance().getClientGroup();
		// The instance starts with no clients here, so 1000 is unknown until added.
		assertFalse(cg.isValid(1000));
		cg.add(1000);
		cg.add(1001);
		assertTrue(cg.isValid(1000));
		assertTrue(cg.isValid(1001));
		assertFalse(cg.isValid(1002));
	}
}
