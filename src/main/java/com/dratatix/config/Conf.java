/*
 * Holds the program's settings in one lazily created shared instance, reached through getInstance
 * and filled by Parser.start when initialize runs. Scalar settings sit in public fields, and
 * grouped settings sit in inner-class objects that are built on demand. Worker settings follow a
 * fixed call order: createWorkerInfo, then for each destination createDetailInfo, fill
 * getDetailInfo() and call addDetailInfo, and finally addWorkerInfo. Smart agents follow createSA,
 * fill getSA() and then addSA. Size strings are turned into byte counts, and a fixed default is
 * used when a string can't be parsed.
 */
package com.dratatix.config;

import com.dratatix.parser.Parser;

import java.util.ArrayList;

public class Conf {
	/**
	 * Milliseconds in one minute: 60 × 1000.
	 */
	public static final int	MINUTE								= 60000;
	
	public static boolean	DEBUG								= false;
	/**
	 * Byte count, normally set through setResultBufferSize.
	 */
	public int		RESULT_BUFFER_SIZE         = 0;
	public static boolean	useDispatcher = true;
	public static boolean isVersionCheck 			= false;
	public float	CLIENT_VERSION							= 0;
	public float	XLL_VERSION								= 0;
	public int		SYNC_INTERVAL							= 0;
	public int		SYNC_PORT								= 0;
	public int		SERVER_PORT	            				= 0;
	public String	WORKER_PUBLIC_IP						= null;
	public String	WORKER_PRIVATE_IP						= null;
	public int		WCONNECTION_COUNT						= 0;
	public int		WORKER_PORT								= 0;
	public int		WMANAGER_PORT							= 0;
	public static boolean	sendDummy					= false;
	public static String	CALLBACK					= "1004";

	public static boolean	ERROR_ALARM				= false;
	public static boolean	STATUS_ALARM			= false;
	public static int		ALARM_TIME				= 10;
	public static int		RECOVERY_TIME				= 5;


	public boolean	CONNECTIONREFRESH_USE					= false;
	public int		CONNECTIONREFRESH_INTERVAL_DAY			= 1;
	public int		CONNECTIONREFRESH_INTERVAL_HOUR			= 0;
	public int		CONNECTIONREFRESH_INTERVAL_MINUTE		= 0;
	public String	SA_PUBLIC_IP							= null;
	public int		SA_GATEWAY_PORT							= 0;
	public int		SA_MANAGER_PORT							= 0;
	public int		SA_LISTENER_PORT						= 0;
	public int		UPDATE_SERVER_PORT						= 0;
	public boolean	IMAGE_SERVER_USE		    			= false;
	public int		PD_GATEWAY_PORT							= 0;
	public int		PD_MANAGER_PORT							= 0;
	public int		PD_LISTENER_PORT						= 0;

	/**
	 * The single shared instance, created by getInstance and cleared by reset.
	 */
	private static Conf 			config = null;
	private PhosDB					syncDB = null;
	private Destination				dest = null;
	private WorkerInfoGroup			infoGroup = null;
	private WorkerInfo				workerInfo = null;
	private Info					detailInfo = null;
	private SmartAgentGroup			saGroup = null;
	private SmartAgent				sa = null;
	private PD						pDispatcher = null;
	private ClientGroup				cg = null;
	private LogInfo					logInfo = null;
	private ManagerInfo				managerInfo = null;
	private RFCInfo					rfcInfo = null;
	/**
	 * "ip-port-sid" keys gathered from each WorkerInfo passed to addWorkerInfo.
	 */
	private ArrayList				groupList = null;

	/**
	 * Parses a size with an optional M or K suffix, in any case, into bytes. "2m" becomes "2M" and
	 * gives 2 × 1024 × 1024 = 2097152. "512K" gives 524288, and "4096" is taken as plain bytes.
	 */
	public void setResultBufferSize(String _bufferSize) {
		try {
			_bufferSize = _bufferSize.toUpperCase();

			// M is checked before K, so text after the suffix is dropped: "10MB" keeps "10" and
			// gives 10485760.
			int pos = _bufferSize.indexOf("M");
			if(pos != -1) {
				_bufferSize = _bufferSize.substring(0, pos);
				int temp = Integer.parseInt(_bufferSize);
				RESULT_BUFFER_SIZE = temp * 1024 * 1024;
			}
			else {
				pos = _bufferSize.indexOf("K");
				if(pos != -1) {
					_bufferSize = _bufferSize.substring(0, pos);
					int temp = Integer.parseInt(_bufferSize);
					RESULT_BUFFER_SIZE = temp * 1024;
				}
				else {
					RESULT_BUFFER_SIZE = Integer.parseInt(_bufferSize);
				}
			}
		}
		catch(Exception e) {
			// Any failure, including a null or non-numeric string, falls back to 500 × 1024 =
			// 512000 bytes.
			RESULT_BUFFER_SIZE = 500 * 1024;
		}
	}

	/**
	 * Memory size plus a list of phone-number strings. Being an inner class, each instance is tied
	 * to a Conf.
	 */
	public class ManagerInfo {
		long			memorySize = 0;
		ArrayList		phoneList = new ArrayList();

		public long getMemorySize() {
			return memorySize;
		}

		public java.util.ArrayList getPhoneList() {
			return phoneList;
		}

		/**
		 * Unlike the other size parsers, only an M suffix is read here, and every other input
		 * yields the 200 MB default.
		 */
		public void setBufferSize(String _bufferSize) {
			try {
				_bufferSize = _bufferSize.toUpperCase();

				int pos = _bufferSize.indexOf("M");
				if(pos != -1) {
					_bufferSize = _bufferSize.substring(0, pos);
					int temp = Integer.parseInt(_bufferSize);
					// temp is widened to long before multiplying, so "4096M" gives 4294967296,
					// which is past the int range.
					memorySize = (long) temp * 1024 * 1024;
				}
				else
					memorySize = 200 * 1024 * 1024;
			}
			catch(Exception e) {
				memorySize = 200 * 1024 * 1024;
			}
		}

		public void addPhoneList(String phoneNumber) {
			phoneList.add(phoneNumber);
		}
	}

	public class LogInfo {
		String		path = "";
		int			bufferSize = 0;

		public String getPath() {
			return path;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public void setPath(String _path) {
			path = _path;
		}

		/**
		 * Uses the same M/K/plain-bytes rules as setResultBufferSize, but falls back to 100 × 1024
		 * = 102400 bytes.
		 */
		public void setBufferSize(String _bufferSize) {
			try {
				_bufferSize = _bufferSize.toUpperCase();

				int pos = _bufferSize.indexOf("M");
				if(pos != -1) {
					_bufferSize = _bufferSize.substring(0, pos);
					int temp = Integer.parseInt(_bufferSize);
					bufferSize = temp * 1024 * 1024;
				}
				else {
					pos = _bufferSize.indexOf("K");
					if(pos != -1) {
						_bufferSize = _bufferSize.substring(0, pos);
						int temp = Integer.parseInt(_bufferSize);
						bufferSize = temp * 1024;
					}
					else {
						bufferSize = Integer.parseInt(_bufferSize);
					}
				}
			}
			catch(Exception e) {
				bufferSize = 100 * 1024;
			}
		}
	}

	public class WorkerInfoGroup {
		public ArrayList workerList = null;

		/**
		 * The list is created on the first add, so workerList stays null until a worker is added.
		 */
		void add(WorkerInfo info) {
			if(workerList == null)
				workerList = new ArrayList();
			workerList.add(info);
		}
	}

	/**
	 * One worker's type, pool count and group name, plus the destinations added to it in order.
	 */
	public class WorkerInfo {
		public String	type = "";
		public int		poolCount = 0;
		public String	groupName = "";
		public ArrayList	groupList = null;
		public ArrayList	dest = null;

		/**
		 * Every Info goes into dest. Only those marked as a group also get a key in groupList.
		 */
		public void add(Info info) {
			if(dest== null) {
				dest = new ArrayList();
			}
			dest.add(info);

			// isGroup is compared ignoring case, so "y" counts. A null isGroup just skips the key.
			if(info.isGroup != null && info.isGroup.equalsIgnoreCase("Y")) {
				if(groupList == null) {
					groupList = new ArrayList();
				}

				// For ip "h", port 1521 and sid "S", the key is "h-1521-S".
				String key = new StringBuffer().append(info.ip).append("-").append(info.port).append("-").append(info.sid).toString();

				groupList.add(key);
			}
		}
	}

	/**
	 * Connection details for one destination. It defaults to a non-group "thin" connection with
	 * port -1 as the unset marker.
	 */
	public class Info {
		public String	ip = "";
		public String	id = "";
		public String	pw = "";
		public String	isGroup = "N";
		public String	language = "";
		public String	system = "";
		public String	client = "";
		public String	mshost = "";
		public String	r3name = "";
		public String	group = "";
		public String	sid = "";
		public String	connectionType = "thin";
		public int		port = -1;
		public boolean	isODBC = false;
		public String	odbcName = "";
		public String	dbName = "";
	}

	public class SmartAgentGroup {
		public ArrayList saList = null;

		/**
		 * Both overloads create saList on first use, so it stays null until an agent is added.
		 */
		void add(SmartAgent sa) {
			if(saList == null)
				saList = new ArrayList();

			saList.add(sa);
		}

		void add(String _ip, int _port, int _mport) {
			if(saList == null)
				saList = new ArrayList();

			saList.add(new SmartAgent(_ip, _port, _mport));
		}
	}

	public class SmartAgent {
		public String ip = "";
		public int port = -1;
		public int mport = -1;

		public SmartAgent() {}

		public SmartAgent(String _ip, int _port, int _mport) {
			ip = _ip;
			port = _port;
			mport = _mport;
		}
	}

	/**
	 * Three parallel lists in which index i of type, scriptName and destination describe one
	 * entry.
	 */
	public class Destination {
		public ArrayList	type = null;
		public ArrayList	scriptName = null;
		public ArrayList	destination = null;

		public void addType(String _type) {
			if(type == null)
				type = new ArrayList();
			type.add(_type);
		}

		/**
		 * addType, addName and addDest each grow one list alone, so callers must keep the three
		 * lists the same length.
		 */
		public void addName(String name) {
			if(scriptName == null)
				scriptName = new ArrayList();
			scriptName.add(name);
		}

		public void addDest(String dest) {
			if(destination == null)
				destination = new ArrayList();
			destination.add(dest);
		}

		/**
		 * Appends to all three lists at once, which keeps them aligned.
		 */
		public void add(String _type, String name, String dest) {
			if(type == null) type = new ArrayList();
			if(scriptName == null) scriptName = new ArrayList();
			if(destination == null) destination = new ArrayList();

			type.add(_type);
			scriptName.add(name);
			destination.add(dest);
		}

		/**
		 * Counts only the destination list, and needs addDest or add to have run first, because
		 * the list starts null.
		 */
		public int	size() {
			return destination.size();
		}
	}

	public class PhosDB {
		public int			iTYPE = 0;
		public  String		sTYPE = null;
		public  String		ip = null;
		public  String		sid = null;
		public  String		id = null;
		public  String		pw = null;
		public  String		userTable = null;
		public  String		port = null;
	}

	/**
	 * A list of allowed client codes. count tracks how many were added, and add is the only place
	 * that changes either count or list.
	 */
	public class ClientGroup {
		private ArrayList list = new ArrayList();

		private int count = 0;

		public void add(int clientCode) {
			count++;

			list.add(new Integer(clientCode));
		}

		/**
		 * Scans the first count entries one by one. A match returns true, and no match or any
		 * exception returns false.
		 */
		public boolean isValid(int clientCode) {
			try {
				for(int i = 0; i < count; i++) {
					Integer code = (Integer)list.get(i);

					if(code.intValue() == clientCode)
						return true;
				}

				return false;
			}
			catch(Exception e) {
				return false;
			}
		}

	}

	public class PD {
		public String	ip = "";
		public int		port = -1;

		public PD() {}

		public PD(String _ip, int _port) {
			ip = _ip;
			port = _port;
		}
	}

	public class RFCInfo {
		public String	gwHost = null;
		public String	gwServ = null;
		public String	programID = null;
	}

	/**
	 * The constructor is private so that instances come only from getInstance.
	 */
	private Conf() {
	}

	/**
	 * Needs createWorkerInfo and createDetailInfo to have run first, because it adds the current
	 * detailInfo to the current workerInfo.
	 */
	public void addDetailInfo() {
		workerInfo.add(detailInfo);
	}

	public void addSA() {
		if(saGroup == null)
			saGroup = new SmartAgentGroup();

		saGroup.add(sa);
	}

	/**
	 * Call this after all of the worker's details are added, because its group keys are copied
	 * into groupList right now.
	 */
	public void addWorkerInfo() {
		if(infoGroup == null)
			infoGroup = new WorkerInfoGroup();

		infoGroup.add(workerInfo);

		if(workerInfo.groupList != null) {
			if(groupList == null)
				groupList = new ArrayList();
			groupList.addAll(workerInfo.groupList);
		}

		(new Thread(new Runnable() {
			public void run() {
			}
		})).start();
    }

	/**
	 * Replaces the current detail object, so the object filled before stays only where
	 * addDetailInfo stored it.
	 */
	public void createDetailInfo() {
		detailInfo = null;
		detailInfo = new Info();
	}

	public void createSA()	{
		sa = null;
		sa = new SmartAgent();
	}

	/**
	 * Starts a new worker, which addWorkerInfo later appends to the group.
	 */
	public void createWorkerInfo() {
		workerInfo = null;
		workerInfo = new WorkerInfo();
	}

	/**
	 * getClientGroup, getDest, getLogInfo, getManagerInfo and getSyncDB create their object on
	 * first call and never return null.
	 */
	public ClientGroup getClientGroup() {
		if(cg == null) {
			cg = new ClientGroup();
		}

		return cg;
	}

	public Destination getDest() {
		if(dest == null) {
			dest = new Destination();
		}

        return dest;
    }

	public Info getDetailInfo() {
		return detailInfo;
	}
	
	public ArrayList getWorkerGroupList() {
		return groupList;
	}

	/**
	 * It is synchronized so that threads calling at the same time can't create two instances.
	 */
	public static synchronized Conf getInstance()	{
		if(config==null)	config = new Conf();
		return config;
    }

	public LogInfo getLogInfo() {
		if(logInfo == null)
			logInfo = new LogInfo();

		return logInfo;
	}

	public ManagerInfo getManagerInfo() {
		if(managerInfo == null)
			managerInfo = new ManagerInfo();

		return managerInfo;
	}

	/**
	 * getPD, getRFCInfo, getSA, getSmartAgentGroup, getWorkerInfo and getWorkerInfoGroup return
	 * null until something sets them.
	 */
	public PD getPD() {
		return pDispatcher;
	}

	public RFCInfo getRFCInfo() {
		return rfcInfo;
	}

	public SmartAgent getSA() {
		return sa;
	}

	public SmartAgentGroup getSmartAgentGroup() {
		return saGroup;
	}

	public PhosDB getSyncDB()	{
        if(syncDB == null) {
            syncDB = new PhosDB();
        }

		return	syncDB;
	}

	public WorkerInfo getWorkerInfo() {
		return workerInfo;
	}

	public WorkerInfoGroup getWorkerInfoGroup() {
		return infoGroup;
	}

	/**
	 * Hands the file name to Parser.start and passes on any exception it throws.
	 */
	public void initialize(String fileName)	throws Exception {
		Parser.start(fileName);
    }

	/**
	 * Loads the file named by the first argument, or a fixed path if none is given, then prints
	 * the worker list and the current worker's destinations as "ip-port-dbName".
	 */
	public static void main(String arg[]) {
		try	{
			Conf.getInstance().initialize(arg.length > 0 ? arg[0] : "D:/PHOS/phos/conf/phos.xml");
        }
		catch(Exception e) {
            System.out.println("~~~~~~~~~~~~~" + e);
        }

		if(Conf.getInstance().getWorkerInfoGroup() == null) {
			System.out.println("aaa");
		}

		System.out.println(Conf.getInstance().getWorkerInfoGroup().workerList.toString());


		WorkerInfo workerInfo = config.workerInfo;
		ArrayList sqlList = workerInfo.dest;
		int size = sqlList.size();

		for(int i = 0; i < size; i++) {
			try {
				Info info = (Info)sqlList.get(i);
				System.out.println(new StringBuffer().append(info.ip).append("-").append(info.port).append("-").append(info.dbName).toString());
			}
			catch(Exception e) {}
		}

        // Dropping the instance at the end means a later getInstance would start from empty
        // settings.
        Conf.getInstance().reset();
	}

	/**
	 * Zeroes the version and port fields, nulls the grouped objects, and clears the shared
	 * instance so that getInstance builds a fresh one. The static flags keep their values.
	 */
	public void reset() {
		CLIENT_VERSION							= 0;
		XLL_VERSION								= 0;
		SYNC_INTERVAL							= 0;
		SYNC_PORT								= 0;
		WORKER_PUBLIC_IP						= null;
		WORKER_PRIVATE_IP						= null;
		WCONNECTION_COUNT						= 0;
		WORKER_PORT								= 0;
		WMANAGER_PORT							= 0;
		SA_GATEWAY_PORT							= 0;
		SA_MANAGER_PORT							= 0;
		SA_LISTENER_PORT						= 0;
		UPDATE_SERVER_PORT						= 0;
		PD_GATEWAY_PORT							= 0;
		PD_MANAGER_PORT							= 0;
		PD_LISTENER_PORT						= 0;
		config									= null;
		syncDB									= null;
		dest									= null;
		infoGroup								= null;
		workerInfo								= null;
		detailInfo									= null;
		saGroup									= null;
		sa										= null;
		pDispatcher								= null;
		cg										= null;
		logInfo									= null;
		managerInfo								= null;
		rfcInfo									= null;
		config									= null;
	}

	/**
	 * setPD_IP and setPD_Port each create the PD on first use, so either one may be called first.
	 */
	public void setPD_IP(String ip)	{
		if(pDispatcher==null)	pDispatcher = new PD();
		pDispatcher.ip = ip;
    }

	public void setPD_Port(int port)	{
		if(pDispatcher==null)	pDispatcher = new PD();
		pDispatcher.port = port;
    }

	/**
	 * The three RFC setters share one lazily created RFCInfo, and each sets only its own field.
	 */
	public void setGWHost(String gwHost) {
		if(rfcInfo == null)	rfcInfo = new RFCInfo();
		rfcInfo.gwHost = gwHost;
    }

	public void setGWServ(String gwServ) {
		if(rfcInfo == null)	rfcInfo = new RFCInfo();
		rfcInfo.gwServ = gwServ;
    }

	public void setProgID(String progID) {
		if(rfcInfo == null)	rfcInfo = new RFCInfo();
		rfcInfo.programID = progID;
    }
}
