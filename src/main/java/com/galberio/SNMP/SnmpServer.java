/*
 * Acts as a UDP SNMP agent for a VirtualUps. run decodes each request, maps every OID to a UPS-MIB
 * name, and answers get, get-next and set by calling the public get and set methods below through
 * reflection. The same object receives UPS events through the RielloServer callbacks, keeps a list
 * of alarm codes, and sends UPS-MIB traps to every manager added with addManager. The set methods
 * write the three countdown fields, and DeathThread lowers them once a second. setUps must be
 * called before requests arrive, since most getters read the ups field.
 */
package com.galberio.SNMP;

import com.galberio.UPSMib.UpsMib;
import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SnmpServer extends Thread implements RielloServer {

	private int port;
	private int[] agentAddress = {0, 0, 0, 0};
	private Vector<Peer> managers = new Vector<Peer>();
	/**
	 * Start of the current on-battery period in ms, cut to int by onBattery and read back by
	 * getupsSecondsOnBattery.
	 */
	private long timestamp;
	private VirtualUps ups;

	public SnmpServer() {
		// 161 is the standard SNMP agent port.
		this(161); 

	}

	public SnmpServer(int port) {
		this.port = port;
		managers = new Vector<Peer>();
	}

	public void setUps(VirtualUps ups) {
		this.ups = ups;
	}

	public void addManager(Peer manager) {
		managers.addElement(manager);
	}

	@Override
	public void run() {

		try {
			System.out.println("Starting SNMP agent on port " + port + "...");
			DatagramSocket socket = new DatagramSocket(port);
			// The countdown thread starts only after the port is bound, so a bind failure leaves
			// no countdowns running.
			new DeathThread().start();

			// One 1500-byte buffer is reused for every datagram. Each request is fully decoded and
			// answered before the next receive overwrites it, and DatagramSocket drops any bytes
			// beyond 1500.
			byte[] buffer = new byte[1500];

			while (true) {
				try {

				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);

				InetAddress ipaddr = packet.getAddress();
				int port = packet.getPort();
				Peer peer = new Peer("", ipaddr, port);
				// The Session wraps the agent's own socket and the sender's address and port, so
				// preparePacket and send reply to whoever asked.
				Session session = new Session(socket, peer, buffer, packet);
				Asn1Value reqValue = Session.decodeAsn1Packet(packet);
				SnmpMessage requestMessage = SnmpMessage.decode(reqValue);
				SnmpPdu respPdu = new SnmpPdu();
				Varbind varbinds[] = requestMessage.pdu.getVarbinds();
				String[] oid = new String[varbinds.length];

				for (int i=0; i< varbinds.length;i++) {				

					// Each OID becomes a UPS-MIB name such as upsInputVoltage.2, from which the
					// builders derive method names.
					oid[i]=UpsMib.toName(varbinds[i].name.value.toString());
				}
				// 160, 161 and 163 are the SNMP GetRequest, GetNextRequest and SetRequest tags;
				// any other type sends the empty PDU built above.
				switch (requestMessage.pdu.type) {
				case 160 :
					respPdu=buildGetReply(requestMessage,oid,varbinds);
					break;
				case 161:
					respPdu=buildGetReplyMapped(requestMessage,oid,varbinds);
					break;
				case 163 :
					respPdu=buildSetReply(requestMessage,oid,varbinds);
					break;
				}
				// The reply carries the request's community back unchanged.
				SnmpMessage reqRespMessage = new SnmpMessage(requestMessage.community, respPdu);
				Asn1Value request = reqRespMessage.encode();
				byte[] data = request.toByteArray();
				session.preparePacket(data);
				session.send();

				} catch ( Exception e ) {
					// A failure on one datagram is printed, and the loop goes on to the next.
					e.printStackTrace();
				}
			}

		} catch ( Exception e ) { 
			// Reached only if the port cannot be bound; the agent then stops without a retry.
			e.printStackTrace();
			return; 
		}

	}

	/**
	 * -1 means no countdown. A set stores seconds here, and DeathThread counts them down to 0 and
	 * then to -1.
	 */
	int shutdownCountdown = -1;
	int startupCountdown = -1;
	int rebootCountdown = -1;
	/**
	 * Codes of the alarms now present, each at most once; raiseAlarm adds to it and clearAlarm
	 * removes from it.
	 */
	private Vector<Alarm> alarms = new Vector<Alarm>();

	/**
	 * Answers a GetRequest with one varbind per requested name, each typed by asn1TypeOf from the
	 * Java type its getter returned.
	 */
	private SnmpPdu buildGetReply (SnmpMessage requestMessage, String[] oids, Varbind[] varbinds){

		Object[] results = new Object[oids.length];
		String command = "";
		for ( int i=0; i < oids.length; i++ ) {
			String getmethod = "get" + oids[i];
			command = "";
			// The last two characters are dropped and a non-zero final digit is put back.
			// upsBatteryStatus.0 becomes getupsBatteryStatus and upsInputVoltage.2 becomes
			// getupsInputVoltage2. A two-digit index such as x.12 gives getx.2, which no method
			// matches.
			if (!getmethod.endsWith("0")) {
				command = getmethod.substring(getmethod.length()-1);				
			}
			getmethod = getmethod.substring(0,getmethod.length()-2)+command;
			// A two-digit index ending in 0, such as x.10, leaves getx. here; the reply is then a
			// single INTEGER 0 for that OID, and the other requested OIDs are dropped.
			if (!getmethod.endsWith(".")) {
				try {
					Method m = this.getClass().getMethod(getmethod);
					results[i] = m.invoke(this);
				}
				catch (Exception e) {
					// A getter that is not found or throws leaves null in results, which
					// asn1TypeOf types as 4.
					e.printStackTrace();
				}
			}
			else {
				SnmpPdu response = new SnmpPdu(162, requestMessage.pdu.requestId, 0, 0, null);
				Asn1Value oidToReturn = new Asn1Value(6,  varbinds[i].name.value);
				Asn1Value valueToReturn = new Asn1Value(2, Integer.valueOf(0));
				Varbind varbind = new Varbind(oidToReturn, valueToReturn);
				response.varbinds.addElement(varbind);
				return response;
			}

		}
		// 162 is the GetResponse tag; the reply reuses the request id so the manager can match it
		// to its request.
		SnmpPdu response = new SnmpPdu(162, requestMessage.pdu.requestId, 0, 0, null);
		int[] type = new int[oids.length];
		for ( int i=0; i < oids.length; i++) {
			// invoke boxes a long getter's result to Long, typed 2, while String and null are
			// typed 4.
			type[i]=SnmpServer.asn1TypeOf(results[i]);
		}
		for ( int j=0; j< oids.length; j++ ) {
			Asn1Value oid =  new Asn1Value( 6, varbinds[j].name.value);
			Asn1Value value =  new Asn1Value( type[j], results[j]);
			Varbind varbind = new Varbind(oid, value);
			response.varbinds.addElement(varbind);
		}

		return(response);
	}

	/**
	 * Answers a GetNextRequest. UpsMib.nextName gives the object after each requested one and its
	 * getter is called. The reply names UpsMib.nextOid of the requested OID, so the manager sees
	 * where the step landed.
	 */
	private SnmpPdu buildGetReplyMapped (SnmpMessage requestMessage, String[] aliases, Varbind[] varbinds){

		Object[] results = new Object[aliases.length];
		for ( int i=0; i < aliases.length; i++ ) {
			String getmethod = "get" + UpsMib.nextName(aliases[i]);
			String command = "";
			if (!getmethod.endsWith("0")) {
				command = getmethod.substring(getmethod.length()-1);				
			}
			// Method names are formed as in buildGetReply but without the trailing-dot case, so an
			// unmatched name just leaves null.
			getmethod = getmethod.substring(0,getmethod.length()-2)+command;
			try {
				Method m = this.getClass().getMethod(getmethod);
				results[i] = m.invoke(this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		SnmpPdu response = new SnmpPdu(162, requestMessage.pdu.requestId, 0, 0, null);
		int[] type = new int[aliases.length];
		for ( int i=0; i < aliases.length; i++) {
			type[i]=SnmpServer.asn1TypeOf(results[i]);
		}
		for ( int j=0; j< aliases.length; j++ ) {
			Asn1Value oid =  new Asn1Value( 6, new OID(UpsMib.nextOid(varbinds[j].name.value.toString())));
			Asn1Value value =  new Asn1Value( type[j], results[j]);
			Varbind varbind = new Varbind(oid, value);
			response.varbinds.addElement(varbind);
		}
		return(response);
	}

	/**
	 * Only the first name is checked against the writable objects; when it passes, every varbind
	 * is set in order.
	 */
	private SnmpPdu buildSetReply(SnmpMessage requestMessage, String[] oids, Varbind[] varbinds){

		Object[] results = new Object[oids.length];
		// getMethod looks for a setter taking a single Object parameter, which is how the set
		// methods below are declared.
		Class[] type = {new Object().getClass()};
		Object[] value = new Object[varbinds.length];
		for ( int i=0; i < varbinds.length; i++) {
			value[i] = varbinds[i].value.value;			
		}
		String oid = oids[0];
		System.out.println(oids[0]);
		// These fifteen names match the set methods below; any other first name is refused.
		if (!oid.equals("upsIdentName.0") && !oid.equals("upsIdentAttachedDevices.0") && !oid.equals("upsShutdownType.0") && !oid.equals("upsShutdownAfterDelay.0") && !oid.equals("upsStartupAfterDelay.0") && !oid.equals("upsRebootWithDuration.0") && !oid.equals("upsAutoRestart.0") && !oid.equals("upsConfigInputVoltage.0") && !oid.equals("upsConfigInputFreq.0") && !oid.equals("upsConfigOutputVoltage.0") && !oid.equals("upsConfigOutputFreq.0") && !oid.equals("upsConfigLowBattTime.0") && !oid.equals("upsConfigAudibleStatus.0") && !oid.equals("upsConfigLowVoltageTrasferPoint.0") && !oid.equals("upsConfigHighVoltageTrasferPoint.0")) {

			// The refusal has error fields 4 and 1 in place of 0 and 0 and returns the first name
			// with no value.
			SnmpPdu response = new SnmpPdu(162, requestMessage.pdu.requestId, 4, 1, null);
			Asn1Value oidToReturn = varbinds[0].name;
			Varbind varbind = new Varbind(oidToReturn, null);
			response.addVarbind(varbind);
			return response;
		}
		for ( int i=0; i < oids.length; i++) {
			String setmethod = "set" + oids[i];
			// Dropping the last two characters strips the .0 instance, so upsShutdownAfterDelay.0
			// becomes setupsShutdownAfterDelay.
			setmethod = setmethod.substring(0,setmethod.length()-2);
			try {
				Method m = this.getClass().getMethod(setmethod,type);
				// The requested value is recorded before invoke, so the reply echoes it even when
				// the setter throws, for example with a ClassCastException when a number setter
				// gets a string.
				results[i] = value[i];
				m.invoke(this,value[i]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		SnmpPdu response = new SnmpPdu(162, requestMessage.pdu.requestId, 0, 0, null);
		int[] valueType = new int[oids.length];
		for ( int i=0; i < oids.length; i++) {					
			valueType[i]=SnmpServer.asn1TypeOf(results[i]);
		}
		for ( int j=0; j< oids.length; j++ ) {
			Asn1Value o =  new Asn1Value( 6, varbinds[j].name.value);
			Asn1Value val =  new Asn1Value( valueType[j], results[j]);
			Varbind varbind = new Varbind(o, val);
			response.varbinds.addElement(varbind);
		}
		return(response);
	}

	/*
	 * The UPS-MIB objects that buildGetReply and buildGetReplyMapped look up: "get" + name, with a
	 * table row's number appended. The readings and states come from the UPS (the agent's units
	 * have them from their driver); the writable objects give back what was set; the others, which
	 * no driver gives, answer 0 or "".
	 */
	private String identName = "", attachedDevices = "";
	/**
	 * Written only by the set methods and reported by the matching getters; they start at 0.
	 */
	private long shutdownType, autoRestart, configInputVoltage, configInputFreq, configOutputVoltage, configOutputFreq;
	private long configLowBattTime, configAudibleStatus, configLowVoltageTrasferPoint, configHighVoltageTrasferPoint;

	public String getupsIdentManufacturer() { return ""; }
	public String getupsIdentModel() { return ups.upsModel; }
	public String getupsIdentUPSSoftwareVersion() { return ups.modelCode; }
	public String getupsIdentAgentSoftwareVersion() { return ""; }
	public String getupsIdentName() { return identName; }
	public String getupsIdentAttachedDevices() { return attachedDevices; }
	/**
	 * UPS-MIB battery status values: 2 is normal, 3 is low.
	 */
	public long getupsBatteryStatus() { return ups.batteryLow ? 3 : 2; }
	/**
	 * Both clock values are cut to int before the subtraction. The int difference still gives the
	 * elapsed ms across a wrap, as long as it stays under about 24.8 days; 90,000 ms elapsed
	 * reports 90.
	 */
	public long getupsSecondsOnBattery() { return ups.onBattery ? ((int) System.currentTimeMillis() - (int) timestamp) / 1000 : 0; }
	public long getupsEstimatedMinutesRemaining() { return ups.autonomyMinutes; }
	public long getupsEstimatedChargeRemaining() { return ups.batteryCapacity; }
	public long getupsBatteryVoltage() { return (long) ups.batteryVoltage; }
	public long getupsBatteryCurrent() { return 0; }
	public long getupsBatteryTemperature() { return 0; }
	public long getupsInputLineBads() { return 0; }
	public long getupsInputNumLines() { return 0; }
	public long getupsInputLineIndex1() { return 1; }
	public long getupsInputLineIndex2() { return 2; }
	public long getupsInputLineIndex3() { return 3; }
	public long getupsInputFrequency1() { return (long) ups.inputFrequency; }
	public long getupsInputFrequency2() { return 0; }
	public long getupsInputFrequency3() { return 0; }
	public long getupsInputVoltage1() { return ups.voltage1; }
	public long getupsInputVoltage2() { return ups.voltage2; }
	public long getupsInputVoltage3() { return ups.voltage3; }
	public long getupsInputCurrent1() { return 0; }
	public long getupsInputCurrent2() { return 0; }
	public long getupsInputCurrent3() { return 0; }
	public long getupsInputTruePower1() { return 0; }
	public long getupsInputTruePower2() { return 0; }
	public long getupsInputTruePower3() { return 0; }
	/**
	 * UPS-MIB output source values are 3 normal, 4 bypass and 5 battery. Battery is tested first,
	 * so it wins when both flags are set.
	 */
	public long getupsOutputSource() { return ups.onBattery ? 5 : ups.onBypass ? 4 : 3; }
	public long getupsOutputFrequency() { return (long) ups.outputFrequency; }
	public long getupsOutputNumLines() { return 0; }
	public long getupsOutputLineIndex1() { return 1; }
	public long getupsOutputLineIndex2() { return 2; }
	public long getupsOutputLineIndex3() { return 3; }
	public long getupsOutputVoltage1() { return ups.mainVoltage; }
	public long getupsOutputVoltage2() { return 0; }
	public long getupsOutputVoltage3() { return 0; }
	public long getupsOutputCurrent1() { return 0; }
	public long getupsOutputCurrent2() { return 0; }
	public long getupsOutputCurrent3() { return 0; }
	public long getupsOutputPower1() { return ups.power; }
	public long getupsOutputPower2() { return 0; }
	public long getupsOutputPower3() { return 0; }
	public long getupsOutputPercentLoad1() { return ups.load1; }
	public long getupsOutputPercentLoad2() { return ups.load2; }
	public long getupsOutputPercentLoad3() { return ups.load3; }
	public long getupsBypassFrequency() { return 0; }
	public long getupsBypassNumLines() { return 0; }
	public long getupsBypassLineIndex1() { return 1; }
	public long getupsBypassLineIndex2() { return 2; }
	public long getupsBypassLineIndex3() { return 3; }
	public long getupsBypassVoltage1() { return 0; }
	public long getupsBypassVoltage2() { return 0; }
	public long getupsBypassVoltage3() { return 0; }
	public long getupsBypassCurrent1() { return 0; }
	public long getupsBypassCurrent2() { return 0; }
	public long getupsBypassCurrent3() { return 0; }
	public long getupsBypassPower1() { return 0; }
	public long getupsBypassPower2() { return 0; }
	public long getupsBypassPower3() { return 0; }
	public long getupsAlarmsPresent() { return alarms.size(); }
	public long getupsAlarmId1() { return 0; }
	public long getupsAlarmId2() { return 0; }
	public long getupsAlarmId3() { return 0; }
	public String getupsAlarmDescr1() { return ""; }
	public String getupsAlarmDescr2() { return ""; }
	public String getupsAlarmDescr3() { return ""; }
	public long getupsAlarmTime1() { return 0; }
	public long getupsAlarmTime2() { return 0; }
	public long getupsAlarmTime3() { return 0; }
	public String getupsTestId() { return ""; }
	public long getupsTestSpinLock() { return 0; }
	public long getupsTestResultsSummary() { return 0; }
	public String getupsTestResultsDetail() { return ""; }
	public long getupsTestStartTime() { return 0; }
	public long getupsTestElapsedTime() { return 0; }
	public long getupsShutdownType() { return shutdownType; }
	/**
	 * The three countdowns report -1 when none is running, since DeathThread never lets them fall
	 * below it.
	 */
	public long getupsShutdownAfterDelay() { return shutdownCountdown; }
	public long getupsStartupAfterDelay() { return startupCountdown; }
	public long getupsRebootWithDuration() { return rebootCountdown; }
	public long getupsAutoRestart() { return autoRestart; }
	public long getupsConfigInputVoltage() { return configInputVoltage; }
	public long getupsConfigInputFreq() { return configInputFreq; }
	public long getupsConfigOutputVoltage() { return configOutputVoltage; }
	public long getupsConfigOutputFreq() { return configOutputFreq; }
	public long getupsConfigOutputVA() { return 0; }
	public long getupsConfigOutputPower() { return 0; }
	public long getupsConfigLowBattTime() { return configLowBattTime; }
	public long getupsConfigAudibleStatus() { return configAudibleStatus; }
	public long getupsConfigLowVoltageTrasferPoint() { return configLowVoltageTrasferPoint; }
	public long getupsConfigHighVoltageTrasferPoint() { return configHighVoltageTrasferPoint; }

	/**
	 * Each setter takes the raw decoded value. The numeric ones cast to Number, so a non-numeric
	 * value throws and the field keeps its old value.
	 */
	public void setupsIdentName(Object v) { identName = v.toString(); }
	public void setupsIdentAttachedDevices(Object v) { attachedDevices = v.toString(); }
	public void setupsShutdownType(Object v) { shutdownType = ((Number) v).longValue(); }
	public void setupsShutdownAfterDelay(Object v) { shutdownCountdown = ((Number) v).intValue(); }
	public void setupsStartupAfterDelay(Object v) { startupCountdown = ((Number) v).intValue(); }
	public void setupsRebootWithDuration(Object v) { rebootCountdown = ((Number) v).intValue(); }
	public void setupsAutoRestart(Object v) { autoRestart = ((Number) v).longValue(); }
	public void setupsConfigInputVoltage(Object v) { configInputVoltage = ((Number) v).longValue(); }
	public void setupsConfigInputFreq(Object v) { configInputFreq = ((Number) v).longValue(); }
	public void setupsConfigOutputVoltage(Object v) { configOutputVoltage = ((Number) v).longValue(); }
	public void setupsConfigOutputFreq(Object v) { configOutputFreq = ((Number) v).longValue(); }
	public void setupsConfigLowBattTime(Object v) { configLowBattTime = ((Number) v).longValue(); }
	public void setupsConfigAudibleStatus(Object v) { configAudibleStatus = ((Number) v).longValue(); }
	public void setupsConfigLowVoltageTrasferPoint(Object v) { configLowVoltageTrasferPoint = ((Number) v).longValue(); }
	public void setupsConfigHighVoltageTrasferPoint(Object v) { configHighVoltageTrasferPoint = ((Number) v).longValue(); }

	private static int asn1TypeOf(Object o) {
		if (o instanceof Long) return 2; // Integer
		else if ( o instanceof String) return 4; // OctetString
		else return 4; // OctetString
	}

	/**
	 * Sends a trap to all the managers known to this agent.
	 * 
	 * @param genericTrap not used
	 * @param specificTrap the specific trap code
	 * @param alarmSource the value passed to the trap after the specific code; callers pass a timestamp
	 * @throws Exception if the local host cannot be resolved
	 */
	private void sendTrap (int genericTrap, int specificTrap, int alarmSource) throws Exception{
		// The local host's address is split on dots, and its numeric parts become the trap's agent
		// address; parts that are not numbers are skipped.
		InetAddress hostname = InetAddress.getLocalHost();
		hostname = InetAddress.getLocalHost();
		String localId=hostname.getHostAddress();
		StringTokenizer st = new StringTokenizer(localId, ".");
		Vector<Integer> agent = new Vector<Integer>();
		while (st.hasMoreTokens())
		{
			try
			{
				String nextAgentId = st.nextToken();
				agent.addElement(new Integer (nextAgentId));
			}
			catch (NumberFormatException ex)
			{
			}
		}
		setAgentAddress(agent);

		// 1.3.6.1.2.1.33.2 is the UPS-MIB upsTraps subtree. The trap is sent as generic 6,
		// enterprise-specific, with specificTrap 1 for on battery, 3 for an alarm added and 4 for
		// an alarm removed.
		OID enterprise = new OID("1.3.6.1.2.1.33.2");

		SnmpPduTrap trap = new SnmpPduTrap(enterprise, agentAddress, 6, specificTrap, alarmSource, null);
		if (specificTrap == 1) {
			// upsTrapOnBattery's objects after sysUpTime and snmpTrapOID: the manager reads the minutes and seconds at 2 and 3
			trap.addVarbind(new Varbind(new Asn1Value(new OID("1.3.6.1.2.1.1.3.0")), new Asn1Value(0x43, Long.valueOf(alarmSource))));
			trap.addVarbind(new Varbind(new Asn1Value(new OID("1.3.6.1.6.3.1.1.4.1.0")), new Asn1Value(new OID("1.3.6.1.2.1.33.2.1"))));
			trap.addVarbind(new Varbind(new Asn1Value(new OID(UpsMib.toOid("upsEstimatedMinutesRemaining.0"))), new Asn1Value(getupsEstimatedMinutesRemaining())));
			trap.addVarbind(new Varbind(new Asn1Value(new OID(UpsMib.toOid("upsSecondsOnBattery.0"))), new Asn1Value(getupsSecondsOnBattery())));
		}

		// The same trap is sent to each manager through its own new socket, so a failure for one
		// manager is printed and the rest are still tried.
		Enumeration<Peer> elm = managers.elements();
		while ( elm.hasMoreElements() ) {
			Peer peer = elm.nextElement();
			System.out.println("Spedisco la trap al manager " + peer.name + "," + peer.address);
			try {
				byte[] buffer = new byte[256];
				DatagramSocket socket = new DatagramSocket();
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				Session tsess = new Session(socket, peer, buffer, packet);
				tsess.sendTrap(trap); 
			} catch ( Exception e ) { e.printStackTrace(); }
		}
	}	


	/**
	 * Expects at most four parts, the length of agentAddress, and copies them in order from index
	 * 0.
	 */
	private void setAgentAddress(Vector<Integer> agent) {

		for (int i=0; i<agent.size();i++)
		{
			agentAddress[i]= agent.elementAt(i).intValue();
		}

	}

	/**
	 * An alarm entry is identified by its code alone.
	 */
	class Alarm {

		int code;

		Alarm(int code){
			this.code = code;

			GregorianCalendar calendar = new GregorianCalendar();
			int timestamp = (int) calendar.getTime().getTime();

		}
	}

	/**
	 * Adds an alarm once per code and announces it with trap 3. Code 2, on battery, gets no trap
	 * here because onBattery has just sent trap 1 for it.
	 */
	private void raiseAlarm(int code) {

		GregorianCalendar calendar = new GregorianCalendar();
		int timestamp = (int) calendar.getTime().getTime();

		Alarm alarm = new Alarm(code);
		boolean present = false;

		Iterator<Alarm> ialarms = alarms.iterator();

		while (ialarms.hasNext()) {
			alarm = ialarms.next();
			if (alarm.code == code) present = true;

		}
		// A code already present is ignored, so repeated fault reports send no further traps.
		if (present) return;

		alarms.add(new Alarm(code));

		try {
			if (code == 2 ) {
				return;
			}
			// The value passed is the current time in ms cut to int.
			sendTrap(6, 3, timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void clearAlarm(int code) {

		GregorianCalendar calendar = new GregorianCalendar();
		int timestamp = (int) calendar.getTime().getTime();

		Iterator<Alarm> ialarms = alarms.iterator();
		Alarm alarm= new Alarm(code);
		boolean found = false;

		// The loop stops right after the removal; calling next() after removing from the Vector
		// would throw ConcurrentModificationException.
		while (ialarms.hasNext() && !found) {
			alarm = ialarms.next();
			if (alarm.code == code) found = true;
			if (found) {

				alarms.remove(alarm);
				try {
					// Unlike raising, clearing code 2 does send trap 4; a code not in the list
					// sends nothing.
					sendTrap(6, 4, timestamp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public final void onBattery() {
		GregorianCalendar calendar = new GregorianCalendar();
		// Saved for getupsSecondsOnBattery, which counts from this moment while ups.onBattery is
		// true.
		timestamp = (int) calendar.getTime().getTime();
		try {
			// Trap 1 goes out first; then the alarm is recorded without a second trap.
			sendTrap(6, 1, (int) timestamp);
			raiseAlarm(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void offBattery() {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.getTime().getTime();
		try {
			// timestamp is left as it is, and getupsSecondsOnBattery reports 0 once ups.onBattery
			// is false.
			clearAlarm(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raises or clears one alarm code; the codes used are 4 for battery depleted, 8 for output
	 * overload and 9 for on bypass.
	 */
	private void setAlarm(boolean set, int code) {

		GregorianCalendar calendar = new GregorianCalendar();
		int timestamp = (int) calendar.getTime().getTime();

		try {
			if (set) {
				raiseAlarm(code);
			} else {
				clearAlarm(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void batteryDepleted(boolean fault) {
		setAlarm(fault, 4);
	}
	@Override
	public final void outputOverload(boolean fault) {
		setAlarm(fault, 8);
	}

	@Override
	public final void onBypass(boolean fault) {
		setAlarm(fault, 9);
	}

	@Override
	public final void generalFault(boolean fault) {
	}

	/**
	 * Started once by run. Every second it lowers the three countdowns by one, keeps them at -1 or
	 * above, and logs when one reaches 0. A shutdown delay set to 3 reads 2, 1 and 0 on the next
	 * three ticks, logs at 0, and reads -1 from the fourth tick on.
	 */
	class DeathThread extends Thread {
		private SnmpServer server = SnmpServer.this;
		@Override
		public void run() {
			try {
				while (true) {
					Thread.sleep(1000);
					--server.shutdownCountdown;
					--server.startupCountdown;
					--server.rebootCountdown;
					if (server.shutdownCountdown < -1) {
						server.shutdownCountdown = -1;
					}
					if (server.startupCountdown < -1) {
						server.startupCountdown = -1;
					}
					if (server.rebootCountdown < -1) {
						server.rebootCountdown = -1;
					}
					if (server.shutdownCountdown == 0) {
						System.out.println("Shutdown ignored!");
					}
					if (server.startupCountdown == 0) {
						System.out.println("Startup ignored!");
					}
					if (server.rebootCountdown == 0) {
						System.out.println("Reboot ignored!");
						server.rebootCountdown = -1;
					}
				}
			} catch ( Exception e ) { 
			}
		}
	}
}
