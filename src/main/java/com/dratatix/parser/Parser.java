/*
 * Reads an XML configuration file with SAX and copies each element's text into the shared Conf
 * singleton. It also rebuilds a tags-and-text copy of the document in a static buffer. start
 * records the file name, resets that buffer and parses. startDocument fetches Conf, startElement
 * clears the collected text and creates holders for WORKER, WORKER_DETAIL and SMARTAGENT,
 * characters accumulates text, and endElement stores it under the upper-cased tag name.
 * changeValue and insertValue rewrite the last parsed file in place by plain text search.
 */
package com.dratatix.parser;

import com.dratatix.config.Conf;

import java.io.RandomAccessFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class Parser extends DefaultHandler {
	/**
	 * Set in startDocument; every endElement branch writes through it, so it is only valid once
	 * parsing has begun.
	 */
	Conf config = null;
	/**
	 * Trimmed text of the element most recently opened, or null when that text is blank. Only
	 * startElement clears it, so a parent's closing tag still sees the text of its last child.
	 */
	String temp = null;
	/**
	 * Raw characters since the last startElement, kept because SAX may split one element's text
	 * over several characters calls.
	 */
	StringBuffer text = new StringBuffer();
	/**
	 * Static and shared by every handler instance. It holds upper-cased tag names and trimmed
	 * text, with no attributes, and start replaces it before each parse.
	 */
	static StringBuffer stream = new StringBuffer();
	/**
	 * Path passed to the last start call; changeValue and insertValue edit this file.
	 */
	static String fileName = "";

	public Parser(){ System.setProperty ("org.xml.sax.drvier", "org.apache.crimson.parser.XMLReaderImpl");	}

	/**
	 * Replaces the text of the first element named tag whose trimmed text equals bValue, then
	 * rewrites the whole file. Returns false when no element matches or on any exception. tag is a
	 * bare name without angle brackets, and the layout "<tag>text</tag>" is assumed.
	 */
	public static boolean changeValue(String tag, String bValue, String aValue){
		tag = tag.trim();
		bValue = bValue.trim();
		aValue = aValue.trim();
		try{
			RandomAccessFile confFile = new RandomAccessFile(Parser.fileName, "rw");				
			// The whole file is read into memory, with its length cast to int, and decoded with
			// the default charset.
			int totalSize = (int)confFile.length();
			byte[] b = new byte[totalSize];
			confFile.readFully(b);
			
			StringBuffer newContents = new StringBuffer();
			String fileContents 	= new String(b);
			
			// For "<DEBUG>false</DEBUG>" with tag DEBUG: sPos is 1, so the first append copies
			// "<DEBUG>" (tag length plus one for '>'). The remainder "false</DEBUG>" has the tag
			// at 7, so ePos becomes 5 after stepping back over "</", giving text "false".
			while(true){																
				int sPos = fileContents.indexOf(tag);									
				if(sPos < 0) break;
				
				newContents.append(fileContents.substring(0, sPos + tag.length() + 1));		
				fileContents = fileContents.substring(sPos + tag.length() + 1);		

				// With no later occurrence, indexOf gives -1 and ePos becomes -3. substring then
				// throws and the catch returns false.
				int ePos = fileContents.indexOf(tag); 	
				ePos = ePos - 2;												
				String text = fileContents.substring(0, ePos);  
				if(text.trim().equals(bValue)){								
					// readFully left the file pointer at the end; setLength(0) truncates the file
					// and moves the pointer back to 0, so the write below starts at the beginning.
					confFile.setLength(0);
					newContents.append(aValue);
					// The rest appended starts at "</tag>", so everything after the old value is
					// kept unchanged.
					newContents.append(fileContents.substring(ePos));
					confFile.write(newContents.toString().getBytes());
					confFile.close();
					return true;
				}
				// On a mismatch, the code skips the text plus "</" + tag + ">" (tag length + 3)
				// and searches again. In the example that copies 13 characters, "false</DEBUG>".
				newContents.append(fileContents.substring(0, ePos + tag.length() + 3));
				fileContents = fileContents.substring(ePos + tag.length() + 3);
			}
			confFile.close();
		}
		catch(Exception io){
			return false;
		}
		return false;
	}		
		
	/**
	 * stream gets each chunk trimmed, so whitespace between tags is not copied. text keeps the raw
	 * chunk so split pieces join correctly before trimming.
	 */
	public void characters(char[] ch, int start, int length){
		String value = new String(ch,start,length).trim();
		Parser.stream.append(value);
		text.append(ch, start, length);
		value = text.toString().trim();
		// Blank text becomes null: the ON/TRUE flags then turn off, and Integer.parseInt(null)
		// throws NumberFormatException.
		if(value.equals("")) temp = null;
		else temp = value;
	}

	public void endDocument(){}

	public void endElement (String uri, String localName, String name){
		// Upper-casing the name makes tag matching case-insensitive, and the copy in stream uses
		// the same upper-case form.
		name = name.toUpperCase().trim();
		stream.append("</"); stream.append(name); stream.append(">");
		// DEBUG can only switch debugging on; a false value leaves Conf.DEBUG as it was.
		if(name.equals("DEBUG")) {
			if(temp != null && temp.toUpperCase().equals("TRUE"))
				Conf.DEBUG = true;
		} 

		else if(name.equals("PD_GATEWAY_PORT")) { 
			// Each integer field keeps its previous value when the text is empty or not a number;
			// the exception is only printed.
			try { config.PD_GATEWAY_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("SERVER_PORT")) { 
			try { config.SERVER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("PD_MANAGER_PORT")) { 
			try { config.PD_MANAGER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("PD_LISTENER_PORT")) { 
			try { config.PD_LISTENER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("USE_DISPATCHER")) { 
			// The comparison is trimmed and case-insensitive. Any value other than ON, including
			// missing text, switches the flag off.
			if(temp != null && temp.trim().toUpperCase().equals("ON")) Conf.useDispatcher = true;
			else Conf.useDispatcher = false;
		}
		
		else if(name.equals("VERSION_CHECK")) { 
			if(temp != null && temp.trim().toUpperCase().equals("ON")) Conf.isVersionCheck = true;
			else Conf.isVersionCheck = false;
		}
		
		else if(name.equals("SA_GATEWAY_PORT")) { 
			try { config.SA_GATEWAY_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
			
		else if(name.equals("SA_PUBLIC_IP"))
			config.SA_PUBLIC_IP = temp;
		
		else if(name.equals("SA_MANAGER_PORT")) { 
			try { config.SA_MANAGER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}

		else if(name.equals("SA_LISTENER_PORT")) { 
			try { config.SA_LISTENER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}

		
		else if(name.equals("UPDATE_SERVER_PORT")) { 
			try { config.UPDATE_SERVER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("IMAGE_SERVER_USE")) { 
			if(temp != null && temp.trim().toUpperCase().equals("ON")) config.IMAGE_SERVER_USE = true;
			else config.IMAGE_SERVER_USE = false;
		}
		
		else if(name.equals("PD_IP")) 
			config.setPD_IP(temp);
		
		else if(name.equals("PD_PORT")) { 
			try { config.setPD_Port(Integer.parseInt(temp));}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("CLIENT_VERSION")) { 
			// Float.parseFloat(null) throws NullPointerException rather than
			// NumberFormatException, so both are caught.
			try { config.CLIENT_VERSION = Float.parseFloat(temp);}
			catch(NumberFormatException | NullPointerException e) { System.out.println(e);}
		}

		else if(name.equals("XLL_VERSION")) { 
			try { config.XLL_VERSION = Float.parseFloat(temp);}
			catch(NumberFormatException | NullPointerException e) { System.out.println(e);}
		}
		
		else if(name.equals("SYNC_INTERVAL")) { 
			try { config.SYNC_INTERVAL = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}

		else if(name.equals("SYNC_PORT")){
			try { config.SYNC_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}

		}

		else if(name.equals("SYNC_TYPE")) 
			config.getDest().addType(temp);

		else if(name.equals("SYNC_SCRIPT"))
			config.getDest().addName(temp);
		
		else if(name.equals("SYNC_INFO"))
			config.getDest().addDest(temp);
		
		else if(name.equals("PDB_TYPE"))
			config.getSyncDB().sTYPE = temp;
		
		else if(name.equals("PDB_IP"))
			config.getSyncDB().ip = temp;
		
		else if(name.equals("PDB_SID"))
			config.getSyncDB().sid = temp;

		else if(name.equals("PDB_ID"))
			config.getSyncDB().id = temp;
		
		else if(name.equals("PDB_PW"))
			config.getSyncDB().pw = temp;
		
		else if(name.equals("PDB_PORT"))
			config.getSyncDB().port = temp;

		else if(name.equals("VALID_CLIENT")) {
			// Each VALID_CLIENT element adds one number to the client group in document order;
			// unparsable entries are skipped.
			try { config.getClientGroup().add(Integer.parseInt(temp)); }
			catch(NumberFormatException e) { System.out.println(e); }
		}

		else if(name.equals("LOG_BUFFERSIZE"))
			config.getLogInfo().setBufferSize(temp);

		else if(name.equals("LOG_PATH"))
			config.getLogInfo().setPath(temp);

		else if(name.equals("LIMIT_MEMORY"))
			config.getManagerInfo().setBufferSize(temp);

		else if(name.equals("PHONE"))
			config.getManagerInfo().addPhoneList(temp);

		else if(name.equals("CALLBACK"))
			Conf.CALLBACK = temp;
		
		else if(name.equals("ERROR_ALARM")) { 
			if(temp != null && temp.trim().toUpperCase().equals("ON")) Conf.ERROR_ALARM = true;
			else Conf.ERROR_ALARM = false;
		}
		
		else if(name.equals("STATUS_ALARM")) { 
			if(temp != null && temp.trim().toUpperCase().equals("ON")) Conf.STATUS_ALARM = true;
			else Conf.STATUS_ALARM = false;
		}
		
		else if(name.equals("ALARM_TIME")) { 
			// ALARM_TIME and RECOVERY_TIME drop a bad value silently and keep the previous one.
			try { Conf.ALARM_TIME = Integer.parseInt(temp); }
			catch(NumberFormatException e) {}
		}

		else if(name.equals("RECOVERY_TIME")) { 
			try {  Conf.RECOVERY_TIME = Integer.parseInt(temp);}
			catch(NumberFormatException e) {}
		}
		
		else if(name.equals("PUBLIC_IP"))
			config.WORKER_PUBLIC_IP	= temp;
		
		else if(name.equals("PRIVATE_IP"))
			config.WORKER_PRIVATE_IP = temp;
		
		else if(name.equals("SEND_DUMMY")){
		 	// SEND_DUMMY only sets the flag, on "Y" in any case; any other value leaves it
		 	// unchanged.
		 	if(temp != null && temp.equalsIgnoreCase("Y")) Conf.sendDummy = true;
		}
		
		else if(name.equals("WORKER_GATEWAY_PORT")){ 
			try { config.WORKER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}
		
		else if(name.equals("WORKER_MANAGER_PORT")){ 
			try { config.WMANAGER_PORT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}

		else if(name.equals("WORKER_CONNECTION_COUNT")){ 
			try { config.WCONNECTION_COUNT = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e);}
		}

		else if(name.equals("WORKER_TYPE"))
			config.getWorkerInfo().type = temp;
		
		else if(name.equals("WORKER_POOL_COUNT")){
			try { config.getWorkerInfo().poolCount = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e); }
		}
		
		else if(name.equals("WORKER_GROUP_NAME"))
			config.getWorkerInfo().groupName = temp;
		
		else if(name.equals("WORKER_IP"))
			config.getDetailInfo().ip = temp;

		else if(name.equals("WORKER_ID"))
			config.getDetailInfo().id = temp;
		
		else if(name.equals("WORKER_PW"))
			config.getDetailInfo().pw = temp;
		
		else if(name.equals("WORKER_MSHOST"))
			config.getDetailInfo().mshost = temp;
		
		else if(name.equals("WORKER_R3NAME"))
			config.getDetailInfo().r3name = temp;
		
		else if(name.equals("WORKER_GROUP"))
			config.getDetailInfo().group = temp;
		
		else if(name.equals("WORKER_IS_GROUP"))
			config.getDetailInfo().isGroup = temp;
		
		else if(name.equals("WORKER_LANGUAGE"))
			config.getDetailInfo().language = temp;
		
		else if(name.equals("WORKER_CLIENT"))
			config.getDetailInfo().client = temp;
		
		else if(name.equals("WORKER_SYSTEM"))
			config.getDetailInfo().system = temp;

		else if(name.equals("WORKER_SID"))
			config.getDetailInfo().sid = temp;

		else if(name.equals("CONNECTION_TYPE"))
			config.getDetailInfo().connectionType = temp;

		else if(name.equals("WORKER_PORT"))
			try { config.getDetailInfo().port = Integer.parseInt(temp);}
			catch(NumberFormatException e) { config.getDetailInfo().port = 1521; }

		else if(name.equals("IS_ODBC")) {
			// Only "true", in any case, enables ODBC; any other text or an empty element disables
			// it.
			if(temp != null && temp.equalsIgnoreCase("true")){
				config.getDetailInfo().isODBC = true;
			} else {
				config.getDetailInfo().isODBC = false;
			}
		}

		else if(name.equals("WORKER_ODBC"))
			config.getDetailInfo().odbcName = temp;

		else if(name.equals("WORKER_DBNAME"))
			config.getDetailInfo().dbName = temp;
		
		else if(name.equals("WORKER_DETAIL"))
			config.addDetailInfo();
		
		else if(name.equals("WORKER"))
			config.addWorkerInfo();

		else if(name.equals("SA_IP"))
			config.getSA().ip = temp;
		
		else if(name.equals("SA_PORT")){
			// SA_IP, SA_PORT and SA_MR_PORT fill the holder that the SMARTAGENT start tag created,
			// before its end tag calls addSA.
			try { config.getSA().port = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e); }
		}

		else if(name.equals("SA_MR_PORT")){
			try { config.getSA().mport = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e); }
		}
		
		else if(name.equals("SMARTAGENT"))
			config.addSA();  
		
		else if(name.equals("GWHOST"))
			config.setGWHost(temp);

		else if(name.equals("GWSERV"))
			config.setGWServ(temp);
		
		else if(name.equals("PROGID"))
			config.setProgID(temp);
		
		else if(name.equals("RESULT_BUFFERSIZE"))
			config.setResultBufferSize(temp);
		
		else if(name.equals("USE_REFRESHER")){
			// Unlike the ON/OFF flags, this one expects TRUE.
			if(temp != null && temp.trim().toUpperCase().equals("TRUE")) config.CONNECTIONREFRESH_USE = true;
			else config.CONNECTIONREFRESH_USE = false;
		}
		
		else if(name.equals("INTERVAL_DAY")){
			try { config.CONNECTIONREFRESH_INTERVAL_DAY = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e); }
		}
		
		else if(name.equals("INTERVAL_HOUR")){
			try { config.CONNECTIONREFRESH_INTERVAL_HOUR = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e); }
		}
		
		else if(name.equals("INTERVAL_MINUTE")){
			try { config.CONNECTIONREFRESH_INTERVAL_MINUTE = Integer.parseInt(temp);}
			catch(NumberFormatException e) { System.out.println(e); }
		}
	}

	/**
	 * Recoverable errors are only printed and parsing goes on. fatalError rethrows, which stops
	 * parse and sends start to its fallback reader.
	 */
	public void error (SAXParseException ex)  { System.err.println("[Error] " + ex); }

	public void fatalError (SAXParseException ex) throws SAXException{
		System.err.println("[Fatal Error] " + ex);
		throw ex;
	}

	/**
	 * Reflects only the most recent start call, because start replaces the buffer.
	 */
	public static String getStream(){ return Parser.stream.toString(); }
	
	public void ignorableWhitespace (char[] ch, int start, int length) {}

	/**
	 * Inserts value on a new line, indented by two tabs, right after the first occurrence of tag
	 * plus one character, so "<tag>" becomes "<tag>\n\t\tvalue". value is inserted verbatim with
	 * no tags around it. Returns false when tag is not found or on any exception.
	 */
	public static boolean insertValue(String tag, String value){
		tag = tag.trim();
		value = value.trim();
		try{
			RandomAccessFile confFile = 
			new RandomAccessFile(Parser.fileName, "rw");				
			int totalSize = (int)confFile.length();
			byte[] b = new byte[totalSize];
			confFile.readFully(b);
			StringBuffer newContents = new StringBuffer();
			String fileContents 	= new String(b);
			int sPos = fileContents.indexOf(tag);
			if(sPos < 0) {
				confFile.close();
				return false;
			}
			newContents.append(fileContents.substring(0, sPos + tag.length() + 1));
			newContents.append("\n\t\t" + value);
			newContents.append(fileContents.substring(sPos + tag.length() + 1));
			confFile.setLength(0);
			confFile.write(newContents.toString().getBytes());
			confFile.close();
		} catch(Exception io){ return false; }
		return true;
	}

	/**
	 * Parses the file named by the first argument, or a built-in path, then prints the length and
	 * content of the rebuilt stream.
	 */
	public static void main(String []args){
		start(args.length > 0 ? args[0] : "D:/temp/phos.xml");
		String stream = Parser.getStream();
		System.out.println(stream.length()); 
		System.out.println(stream);
	}

	/* 외부 엔티티를 읽지 않도록 한다. 지원하지 않는 파서는 그대로 둔다. */
	private static void disableExternalEntities(XMLReader parser) {
		// Each feature is set in its own try block, so a parser refusing one still gets the other.
		try { parser.setFeature("http://xml.org/sax/features/external-general-entities", false); } catch(Exception e) {}
		try { parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); } catch(Exception e) {}
	}

	/**
	 * Every exception is swallowed, so a caller can only tell whether parsing worked by inspecting
	 * Conf or getStream.
	 */
	public static void start (String uri) {
		try {
			// Both statics are reset before parsing, so getStream, changeValue and insertValue
			// refer to this document.
			Parser.stream = new StringBuffer();
			Parser.fileName = uri;
			XMLReader parser = XMLReaderFactory.createXMLReader ();
			disableExternalEntities(parser);
			Parser handler = new Parser();
			parser.setContentHandler(handler);
			// The handler also receives errors, so problems are printed and fatal ones abort the
			// parse.
			parser.setErrorHandler(handler);
			parser.parse (uri);
		}
		catch(Exception e) {
				// On any failure of the default reader, one retry runs with a named reader and a
				// fresh handler. That retry has no error handler, and its own failure is ignored.
				try{
					XMLReader parser = XMLReaderFactory.createXMLReader ("org.apache.crimson.parser.XMLReaderImpl");
					disableExternalEntities(parser);
					parser.setContentHandler(new Parser());
					parser.parse (uri);
				} catch(Exception e1){}
			}
		}

	/**
	 * Conf is fetched here, at the start of every parse, so config is set before the first
	 * endElement.
	 */
	public void startDocument(){ config = Conf.getInstance();}

	public void startElement(String uri, String localName, String name, Attributes attributes){
		name = name.toUpperCase().trim();
		stream.append("<"); stream.append(name); stream.append(">");
		// Clearing text and temp makes each element's text start empty, whatever the previous
		// element left behind.
		text.setLength(0);
		temp = null;
		// The holders created here are filled by the child tags and added to Conf by the matching
		// end tags, through addWorkerInfo, addDetailInfo and addSA.
		if(name.equals("WORKER"))
			config.createWorkerInfo();
		else if(name.equals("WORKER_DETAIL"))
			config.createDetailInfo();
		else if(name.equals("SMARTAGENT"))
			config.createSA();
	}

	/**
	 * Warnings are only printed and parsing continues.
	 */
	public void warning	(SAXParseException ex) { System.err.println("[Warning] " + ex); }
}
