package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Decodes framed replies and writes each field into MainWindow.vUps. The SWM027 flag and the text
 * buffer persist across replies, so replies must reach the same instance in request order.
 */
public class GPSER extends Protocol
{
	private boolean swm027Detected;
	private String pendingText;		// text buffer for parsed values
	
	/**
	 * Opens the port; the start list reads the identification, the nominal values and the date,
	 * then the status is read again and again.
	 */
	public GPSER(String port, PrintStream log) throws SerialException {
		serial = new Serial(port, 1200, 8, 1, 0, true, this, log, 20, 10, true);
		commStatus = new Status();
		serial.startCommands.addElement(request("GI00"));
		serial.startCommands.addElement(request("GN00"));
		serial.startCommands.addElement(request("GT00"));
		serial.repeatCommands.addElement(request("RS00"));
	}

	/**
	 * Frames a command with its parameter length and parameters, e.g. "GM04" + "0007": STX, the two
	 * addresses, the command, the byte sum of bytes 1 on as four lowercase hex digits, ETX.
	 */
	static byte[] request(String command) {
		byte[] frame = ("\u0002 !" + command + "0000\u0003").getBytes();
		int sum = 0;
		for (int i = 1; i < frame.length - 5; i++)
			sum += frame[i];
		System.arraycopy(String.format("%04x", sum).getBytes(), 0, frame, frame.length - 5, 4);
		return frame;
	}

	// Reads one STX..ETX frame from the stream: 0 = frame handled, 1 = waiting for data, 2 = error
		@Override
		public final int parse(byte[] request, BufferedInputStream inputStream){
			int i=0;
			int chBuf ;  			
			int framesStart =0;
			int framesEnd = 0;
			boolean stx=false;
			
			try {
				// recover buffer inputStream before new parsing !
				try {
					// A call that returned 1 leaves started true, so the stream rewinds to the
					// previous mark and the whole frame is scanned again. i and stx start at zero
					// again to match. A failed reset is ignored.
					if(started)
						inputStream.reset();
					else started=true;
					}
				catch(Exception e){}

				// The mark lets a partial frame be read again from this point on the next call.
				// Everything from the mark through the ETX must fit within 500 bytes, or the reset
				// below throws and parse returns 2.
				inputStream.mark(500);
				//wait and returns if no data
				if(inputStream.available() ==0)
					return 1;			
				i=0;
				while(true){
					if(stx) {											// if STX withhin the buffer
						while(true) {
							chBuf = inputStream.read();
							if(chBuf == 3){								// ETX
								framesEnd=i;
								//mark command
								inputStream.reset();							
								// Cleared so the next call starts from the current position
								// instead of rewinding into the frame just consumed.
								started = false;
								
								// i counted every byte read since the mark, so skipping
								// framesStart lands on the STX. The read below then covers STX
								// through ETX inclusive: STX at 4 and ETX at 20 gives 17 bytes.
								inputStream.skip(framesStart);				
								byte[] response = new byte[framesEnd - framesStart + 1];
								int len = inputStream.read(response, 0, framesEnd - framesStart + 1);
								Status.dataReceived();
								len = framesEnd - framesStart + 1;
								
								// check CRC and msg queue							
								if(MainWindow.vUps.upsModel == '?' || (MainWindow.vUps.upsModel == '1' ? Integrity.verifyCrc(response, len) : Integrity.verifyHexDigits(response, len))){
									// Any exception in handleResponse, such as a frame too short
									// for the offsets it reads, is caught below and returns 2.
									handleResponse(request,response);
									return 0;					// pacchetto intero pervenuto
								}
								else return 2;
							}
							i++;
							// Out of data in the middle of a frame: started stays true, so the
							// next call rewinds and scans again from the mark.
							if(inputStream.available()==0) return 1;
						}//while
					}
					else// if(stx)
						//memorizzo il carattere di inizio frame
						if((chBuf =inputStream.read()) == 2){ 	// STX
						stx=true;
						framesStart=i;
					}
					i++;
					if(inputStream.available()==0) return 1;
				}//while
			}
			catch (Exception e) { e.printStackTrace(); return 2;}
		}



// Processa la risposta in base al codice di  azione (response[3]) e al Raw Data (NSIO)
		private String handleResponse(byte[] request, byte[] response){			
		String message = "";
			// The default charset decodes the bytes. The substring offsets below match byte
			// offsets only while each byte decodes to one character.
			String logMessage = new String(response);
		System.out.println("RISP: "+logMessage);

		// Bytes 3 and 4 are read unconditionally, so every frame must be at least five bytes long.
		switch (response[3]){
			case 21: // NAK, problem on command
				// Codes up to '2' clear the calendar for a GT request and show a message
				// otherwise. '3' and '4' show an error dialog and, for a request whose byte 4 is
				// 'M', end the program. Any other code only sets the message.
				if(((char)response[4]) <= '2'){
					if(request[3] == 'G' && request[4] == 'T'){
						MainWindow.vUps.calendar = null;
					}
					else messager.showMessage("Command not supported!");
				}
				else
					if(((char)response[4])  <= '4'){
						JOptionPane.showMessageDialog(null, "Error in communication!", "Error", JOptionPane.ERROR_MESSAGE);
						if(request[4] == 'M')
							System.exit(0);
					}
				message = "NAK!:"+((char)response[4])+"\n";
				break;

			// Command accepted
			case 'C':
				message +="Comando accettato!";
				break;

			case 'D':
				switch (response[4]) {
					case 'S': // pack mode state
						// drop queued messages
						MainWindow.vUps.messageQueue.removeAllElements();
						MainWindow.vUps.sensorByte = response[7];
						MainWindow.vUps.sensorFlag = response[8];
						MainWindow.vUps.commandByte = response[9];
						MainWindow.vUps.commandFlag = response[10];
						MainWindow.vUps.responseByte = response[11];
									
						MainWindow.vUps.responseOk = (MainWindow.vUps.sensorFlag & 2) == 2;
						MainWindow.vUps.requestPending = (MainWindow.vUps.commandFlag & 4) == 4;
						MainWindow.vUps.retryEnabled = (MainWindow.vUps.sensorFlag & 4) == 4;

						MainWindow.vUps.equalizeVoltage = unpackInt(response, 20, 3);
						MainWindow.vUps.ratedPower = unpackInt(response, 23, 3);
						// Integer halving: a voltage field of 461 gives 230, and a frequency field
						// of 101 gives 511 - 50 = 461.
						MainWindow.vUps.ratedVoltage = unpackInt(response, 26, 3) / 2;
						MainWindow.vUps.ratedFrequency = 511 - unpackInt(response, 29, 3) / 2;
						MainWindow.vUps.ratedCurrent = unpackInt(response, 34, 2);
						MainWindow.vUps.dataCounter = unpackInt(response, 36, 2);
						
						MainWindow.vUps.sampleCount = unpackInt(response, 38, 2);

						MainWindow.vUps.errorCount = unpackInt(response, 59, 3);
						MainWindow.vUps.warningCount= unpackInt(response, 62, 3);
					break;
				}
				break;

			case 'G':
				switch (response[4]) {
					case 'I': 
					// These fixed offsets need at least 60 characters. A shorter reply throws out
					// of handleResponse, and parse returns 2.
					message +="test number:"+ logMessage.substring(7,23)+"\n";
					message +="Ups model:"+ logMessage.substring(23,39)+"\n";
					message +="SW version:"+logMessage.substring(39,51)+"\n";
								
					MainWindow.vUps.code = logMessage.substring(7, 23);
					MainWindow.vUps.label = logMessage.substring(23, 39);
					MainWindow.vUps.unitId = logMessage.substring(39, 51);
					
					// Once set, the flag stays true for the life of this object, since nothing
					// here clears it. Addresses above 60 keep going to the history arrays from
					// then on.
					if(MainWindow.vUps.unitId.startsWith("SWM027"))  swm027Detected = true;
					
					MainWindow.vUps.serialChar = logMessage.charAt(51);
					
					MainWindow.vUps.grade = logMessage.charAt(52);
								
					MainWindow.vUps.statusCode = logMessage.charAt(53);
								
					MainWindow.vUps.lineMode = logMessage.charAt(54);

					// This character selects the integrity check parse applies to every later
					// frame.
					MainWindow.vUps.upsModel = logMessage.charAt(55);
					
					MainWindow.vUps.phase = logMessage.charAt(56);
					
					MainWindow.vUps.modeCode = logMessage.charAt(57);
								
					// The digit character minus '0', so '7' gives 7.
					MainWindow.vUps.loadPercent = (logMessage.charAt(58)) - 48;

					MainWindow.vUps.tagChar = logMessage.charAt(59);
								
					break;

				case 'M': 
					
					// on SWM027 firmware, addresses above 60 carry history samples
					if(!swm027Detected  || unpackInt(request, 8, 3)<=60){
						
						// The address comes from the three-digit field at offset 8 of the request,
						// so each reply is decoded by what was asked, not by its own contents.
						switch(unpackInt(request, 8, 3)) {
		
							case 7 :
								MainWindow.vUps.faultFlags = (byte) unpackInt(response, 7, 2);
							
									break;  
							case 6 :
								MainWindow.vUps.alarmFlags = (byte) unpackInt(response, 7, 2);
								MainWindow.vUps.lowVoltageLimit = (byte) unpackInt(response, 9, 2);
								
									break;  
							case 8 :{
									byte outputFlags = (byte) unpackInt(response, 7, 2);
									byte inputFlags = (byte) unpackInt(response, 9, 2);
									// Byte values above 127 become negative. The masks test only
									// the low eight bits, so sign extension does not change these
									// results.
									MainWindow.vUps.logEnabled = (inputFlags & 0x40) == 64;
									MainWindow.vUps.inputFlags = inputFlags;
									MainWindow.vUps.outputFlags = outputFlags;
									MainWindow.vUps.verbose = (inputFlags  & 0x80) == 128;
									MainWindow.vUps.wrapped = (inputFlags  & 0x10) == 16;
							   		}
									break;
									
							case 9 :
								MainWindow.vUps.extraFlags = (byte) unpackInt(response, 7, 2);
								MainWindow.vUps.rate = unpackInt(response, 9, 2);
								
									break;  
									
							case 10 :
								MainWindow.vUps.lowFrequencyLimit = unpackInt(response, 7, 4);
							
									break;  
							case 11 :
								MainWindow.vUps.highFrequencyLimit = unpackInt(response, 7, 4);
							
									break;  
							case 13 :
								MainWindow.vUps.stateByte = (byte) unpackInt(response, 7, 2);
								MainWindow.vUps.modeByte = (byte) unpackInt(response, 9, 2);
							
									break;
									
							case 28 :{
								byte outputFlags = (byte) unpackInt(response, 7, 2);
								byte inputFlags = (byte) unpackInt(response, 9, 2);
								byte faultFlags = (byte)unpackInt(response, 11, 2);
								byte alarmFlags = (byte) unpackInt(response, 13, 2);
								MainWindow.vUps.inputFlags = inputFlags;
								MainWindow.vUps.outputFlags = outputFlags;
								MainWindow.vUps.alarmFlags = alarmFlags;
								MainWindow.vUps.faultFlags = faultFlags;
								// Bits 7-6 give the interval, so 0x80 gives 2. silent needs bits
								// 2-1 to be exactly 01, so outputFlags 0x06 gives false. offset is the
								// low nibble.
								MainWindow.vUps.interval = (outputFlags  & 0xc0)>>6;
								MainWindow.vUps.silent = (outputFlags & 6) == 2;
								MainWindow.vUps.autoRestart = (outputFlags  & 1) == 1;
								MainWindow.vUps.offset = (inputFlags  & 0xf);
								MainWindow.vUps.logEnabled = (inputFlags  & 0x40) == 64;
								MainWindow.vUps.verbose = (inputFlags  &  0x80) == 128;

								// Bits 5-2 of faultFlags select the size. Codes 0, 1, 2, 6 and 8
								// map to sizes 0-4; for example 0x18 gives code 6 and size 3. Any
								// other code leaves size unchanged.
								switch((faultFlags & 0x3c)>>2){
									case 0: MainWindow.vUps.size=0; break;
									case 1: MainWindow.vUps.size=1; break;
									case 2: MainWindow.vUps.size=2; break;
									case 6: MainWindow.vUps.size=3; break;
									case 8: MainWindow.vUps.size=4; break;
								};
					
							
									break;  
							}
							
							case 30:{
									// The four-digit value splits into a low byte and a high byte:
									// 4660 gives a limit of 52 and flags of 18.
									MainWindow.vUps.lowVoltageLimit = (unpackInt(response, 7, 4) & 0x00FF);
									MainWindow.vUps.extraFlags = (byte)(unpackInt(response, 7, 4) >> 8);
								}
									break;  
							case 35:{
									MainWindow.vUps.auxLimit = (unpackInt(response, 7, 4) & 0x00FF);
									MainWindow.vUps.auxFlags = (byte)(unpackInt(response, 7, 4) >> 8);
								}
									break;
							case 39:
									// The field is in hundredths: 1234 becomes 12.34.
									MainWindow.vUps.threshold = unpackInt(response, 7, 4)/100f;
									break;
							case 41 :
									MainWindow.vUps.highVoltageLimit = unpackInt(response, 7, 4);
									break;
							case 42:
									MainWindow.vUps.lowFrequencyLimit = unpackInt(response, 7, 4);
									break;
							case 43:
									MainWindow.vUps.highFrequencyLimit = unpackInt(response, 7, 4);
									break;
							case 44:
									MainWindow.vUps.temperatureLimit = unpackInt(response, 7, 4);
									break;
							case 45:
									MainWindow.vUps.timerA = unpackInt(response, 7, 4);
									break;
							case 46:
									MainWindow.vUps.timerB = unpackInt(response, 7, 4);
									break;
							case 47:{
									MainWindow.vUps.timerC =  unpackInt(response, 9, 2);
									MainWindow.vUps.second =  unpackInt(response, 7, 2);
								}
									break;
							case 48:{
									MainWindow.vUps.timerD= (unpackInt(response, 7, 4) & 0x00FF);
									MainWindow.vUps.timerFlag = (byte)(unpackInt(response, 7, 4) >> 8);
								}
								break;
							case 49:{
								MainWindow.vUps.lastSeen =  unpackInt(response, 7, 4);
							}
								break;
							case 50:
								MainWindow.vUps.stateByte = (byte) unpackInt(response, 7, 2);
								MainWindow.vUps.outByte = (byte) unpackInt(response, 9, 2);
									break;
									
								case 52:{
								MainWindow.vUps.controlFlags = (byte) unpackInt(response, 7, 2);
								MainWindow.vUps.minute = unpackInt(response, 9, 2);
								}
									break;
							case 53:
								MainWindow.vUps.statusBits = (byte) unpackInt(response, 7, 2);
								MainWindow.vUps.eventFlags = (byte) unpackInt(response, 9, 2);
									break;
							case 54:
									MainWindow.vUps.day =  unpackInt(response, 7, 4);
									break;
							case 55:
									MainWindow.vUps.hour =  unpackInt(response, 7, 4);
									break;
							case 56:
									MainWindow.vUps.month =  unpackInt(response, 7, 4);
									break;
							// Address 59 is accepted with no state change.
							case 59:
									break;
							case 66:{
								MainWindow.vUps.eventTimeout = unpackInt(response, 7, 4);
								MainWindow.vUps.pollInterval = unpackInt(response, 11, 4);
								}
							break;
							case 64:{
									MainWindow.vUps.batteryTemperature = unpackInt(response, 7, 4);
									MainWindow.vUps.ambientTemperature = unpackInt(response, 11, 4);
								}
									break;
							case 68:{
								MainWindow.vUps.maxChargeCurrent = unpackInt(response, 7, 4);
								MainWindow.vUps.retryDelay = unpackInt(response, 11, 4);
								}
							break;
							case 72:{  
								MainWindow.vUps.minChargeVoltage = readCode(response, 7);
								}
							break;
							case 74:{  
								MainWindow.vUps.floatVoltage = readCode(response, 7);
								}
							break;
					 		case 76:{  
								MainWindow.vUps.boostVoltage = readCode(response, 7);
								}
							break;

							// Text values span several replies. The first address of a group
							// restarts pendingText, the following ones append, and only the last
							// address stores the result. The groups are 80-88 vendor, 89-97
							// serialNumber, 98-106 firmware, 107-113 modelName and 114-116
							// location. Requests must follow that order.
							case 80: 
								pendingText = unpackString(response, 2);
							break;
							case 82: 
								pendingText += unpackString(response, 2);
							break;
							case 84: 
								pendingText += unpackString(response, 2);
							break;
							case 86: 
								pendingText += unpackString(response, 2);
							break;
							case 88: 
								pendingText += unpackString(response, 1);
								MainWindow.vUps.vendor = pendingText;
							break;
							case 89: 
								pendingText = unpackString(response, 2);
							break;
							case 91: 
								pendingText += unpackString(response, 2);
							break;
							case 93: 
								pendingText += unpackString(response, 2);
							break;
							case 95: 
								pendingText += unpackString(response, 2);
							break;
							case 97: 
								pendingText += unpackString(response, 1);
								MainWindow.vUps.serialNumber = pendingText;
							break;
							case 98: 
								pendingText = unpackString(response, 2);
							break;
							case 100: 
								pendingText += unpackString(response, 2);
							break;
							case 102: 
								pendingText += unpackString(response, 2);
							break;
							case 104: 
								pendingText += unpackString(response, 2);
							break;
							case 106: 
								pendingText += unpackString(response, 1);
								MainWindow.vUps.firmware = pendingText;
							break;
							case 107: 
								pendingText = unpackString(response, 2);
							break;
							case 109: 
								pendingText += unpackString(response, 2);
							break;
							case 111: 
								pendingText += unpackString(response, 2);
							break;
							case 113: 
								pendingText += unpackString(response, 1);
								MainWindow.vUps.modelName = pendingText;
							break;
							case 114: 
								pendingText = unpackString(response, 2);
							break;
							case 116: 
								pendingText += unpackString(response, 1);
								MainWindow.vUps.location = pendingText;
							break;
							case 117:{
								MainWindow.vUps.alarmHistoryCount = unpackInt(response, 7, 2);
								MainWindow.vUps.lastAlarmCode = unpackInt(response, 9, 2);
								}
							break;
							case 118:{
								MainWindow.vUps.inputFrequency = unpackInt(response, 7, 2);
								MainWindow.vUps.outputFrequency = unpackInt(response, 9, 2);
								MainWindow.vUps.bypassVoltage = unpackInt(response, 11, 2);
								MainWindow.vUps.outputCurrent = unpackInt(response, 13, 2);

							}
							break;
							case 120:{
								MainWindow.vUps.outputType = (byte)unpackInt(response, 7, 2);
								MainWindow.vUps.inputType = (byte) unpackInt(response, 9, 2);
							}
							break;
							case 121:{
								MainWindow.vUps.loadWatts = unpackInt(response, 7, 4);
							}								
							break;
						}
					} 
					else {
						// each block of four addresses fills one pair of history arrays
						int i;
						// i is the requested address minus 64. Each block of 20 addresses holds
						// five groups of four: offsets 0-3 voltage/battery, 4-7 current/power,
						// 8-11 temperature/event, 12-15 load/alarm and 16-19 frequency/status.
						// Block 0 writes from index 0, block 1 from index 4, and every later block
						// from index 8, so the arrays need at least 12 entries.
						if((i=(unpackInt(request, 8, 3)-64))%20<4)
							{
							int delta= 0;
							int j;
							if(i>19) delta= 4;
							if(i>39) delta= 8;
							
							// j reverses the offset, so 0..3 becomes 3..0. Offsets 0 and 1 fill
							// the first array from byte 9; offsets 2 and 3 fill it from byte 7.
							// Address 65: i=1, j=2, so voltageHistory[2] comes from byte 9.
							// Address 86: i=22, j=1, delta 4, so index 5 comes from byte 7.
							if((j=Math.abs(i%20-3))>1) {
								MainWindow.vUps.voltageHistory[delta+j] =readBiasedValue(response, 9);
								MainWindow.vUps.batteryHistory[delta+j] = readBiasedValue(response, 7);
							}
							else {
								MainWindow.vUps.voltageHistory[delta+j] = readBiasedValue(response, 7);
								MainWindow.vUps.batteryHistory[delta+j] = readBiasedValue(response, 9);
							}
						}
						else
							if(i%20<8){
								int delta= 0;
								int j;
								if(i>19) delta= 4;
								if(i>39) delta= 8;
								if((j=Math.abs(i%20-7))>1){
									MainWindow.vUps.currentHistory[delta+j] = readBiasedValue(response, 9);
									MainWindow.vUps.powerHistory[delta+j] = readBiasedValue(response, 7);
								}
								else {
									MainWindow.vUps.currentHistory[delta+j] = readBiasedValue(response, 7);
									MainWindow.vUps.powerHistory[delta+j] = readBiasedValue(response, 9);						 				 				
								}
							}
							else
								if(i%20<12){
									int delta= 0;
									int j;
									if(i>19) delta= 4;
									if(i>39) delta= 8;
									if((j=Math.abs(i%20-11))>1){
										MainWindow.vUps.temperatureHistory[delta+j] = readBiasedValue(response, 9);
										MainWindow.vUps.eventHistory[delta+j] = readBiasedValue(response, 7);
									}
									else {
										MainWindow.vUps.temperatureHistory[delta+j] = readBiasedValue(response, 7);
										MainWindow.vUps.eventHistory[delta+j] = readBiasedValue(response, 9);
									}				 				
								}
								else //i%20<16
									if(i%20<16){
										int delta= 0;
										int j;
										if(i>19) delta= 4;
										if(i>39) delta= 8;
										if((j=Math.abs(i%20-15))>1){
											MainWindow.vUps.loadHistory[delta+j] = readBiasedValue(response, 9);
											MainWindow.vUps.alarmHistory[delta+j] = readBiasedValue(response, 7);
										}
										else {
											MainWindow.vUps.loadHistory[delta+j] = readBiasedValue(response, 7);
											MainWindow.vUps.alarmHistory[delta+j] = readBiasedValue(response, 9);
										}				 				
									}
									else
										if(i%20<24){
											int delta= 0;
											int j;
											if(i>19) delta= 4;
											if(i>39) delta= 8;
											if((j=Math.abs(i%20-19))>1){
												MainWindow.vUps.frequencyHistory[delta+j] = readBiasedValue(response, 9);
												MainWindow.vUps.statusHistory[delta+j] = readBiasedValue(response, 7);
											}
											else {
												MainWindow.vUps.frequencyHistory[delta+j] = readBiasedValue(response, 7);
												MainWindow.vUps.statusHistory[delta+j] = readBiasedValue(response, 9);
											}					 				
										}
					}
				break;

				case 'N': {
					MainWindow.vUps.startIndex=unpackInt(response,7,5); 
					MainWindow.vUps.endIndex=unpackInt(response,12,5);
					MainWindow.vUps.dayOfWeek=unpackInt(response,17,3);
					
					// fall back on the period field when the load was not reported
					if(MainWindow.vUps.loadPercent == 0){ 
						MainWindow.vUps.loadPercent = MainWindow.vUps.dayOfWeek/12;
					}
					
					MainWindow.vUps.year=unpackInt(response,20,3);
					MainWindow.vUps.count=unpackInt(response,23,3);
					MainWindow.vUps.index=unpackInt(response,26,3);
				} 
				break;

				case 'T':{	// get pack date
						// Twelve characters from offset 7, matching the ddMMyyHHmmss pattern
						// below.
						String dateText = logMessage.substring(7, 19);
											
						GregorianCalendar calendar = new GregorianCalendar();
						SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
					 	// On a parse failure the error is logged and calendar, still holding the
					 	// current time, is stored anyway.
					 	try {calendar.setTime(sdf.parse(dateText));} 
					 	catch (ParseException ex) {Logger.getLogger(GPSER.class.getName()).log(Level.SEVERE, null, ex);}
						
					 	MainWindow.vUps.calendar = calendar;
						message = dateText;
					}
				break;
				}
				break;

			case 'R':
				switch (response[4]) {
				case 'E':{
						MainWindow.vUps.minVoltage = unpackInt(response, 27,4);
						MainWindow.vUps.maxVoltage = unpackInt(response, 31,4);
					 	MainWindow.vUps.minFrequency = unpackInt(response, 35,5);
						MainWindow.vUps.maxFrequency = unpackInt(response, 40,5);
						MainWindow.vUps.minTemperature = unpackInt(response, 45,5);
						MainWindow.vUps.maxTemperature = unpackInt(response, 50,5);
						MainWindow.vUps.minLoad = unpackInt(response, 55,5);
						MainWindow.vUps.maxLoad = unpackInt(response, 60,5);
						MainWindow.vUps.historyIndex = unpackInt(response, 23,4);
					}
				break;
				case 'K':
					MainWindow.vUps.lastCommand = unpackInt(response, 55,2);
					MainWindow.vUps.lastResponse =  unpackInt(response, 57,2);
					
					MainWindow.vUps.minBattery = unpackInt(response, 41, 4);
					MainWindow.vUps.maxBattery = unpackInt(response, 45, 4);
					MainWindow.vUps.checksumValue = unpackInt(response, 49,4);
					MainWindow.vUps.crcValue = unpackInt(response, 53,2);
					MainWindow.vUps.monthCounter = unpackInt(response, 63,2);
					MainWindow.vUps.dayCounter = unpackInt(response, 59,2);
				break;
				case 'S':{	// pack mode data							
						byte sensorByte = response[7];
							//******* Sensor Byte(Byte 7) ******************
						MainWindow.vUps.connected	= (sensorByte & 8) == 8;
						MainWindow.vUps.scheduled	= (sensorByte & 4) == 4;
						MainWindow.vUps.overloaded	= (sensorByte & 2) == 2;
						// Each Status call tracks the flag set just above it, so the two stay in
						// step.
						if((sensorByte & 2) == 2) Status.setOverloaded();else Status.clearOverloaded();
						MainWindow.vUps.alarmActive = (sensorByte & 1) == 1;
						if((sensorByte & 1) == 1) Status.setAlarm(); else Status.clearAlarm();

						sensorByte = response[8];
						MainWindow.vUps.enabled = (sensorByte & 8) == 8;
						if((sensorByte & 8) == 8) Status.setEnabled();else Status.clearEnabled();
						MainWindow.vUps.name			= (sensorByte & 4) == 4 ? "LI":"OL";
						MainWindow.vUps.buzzerOn		= (sensorByte & 2) == 2;
						MainWindow.vUps.fault		= (sensorByte & 1) == 1;

						sensorByte = response[9];
						MainWindow.vUps.selfTestPassed		= (sensorByte & 8) == 8;	 
						MainWindow.vUps.testRunning		= (sensorByte & 4) == 4;
						MainWindow.vUps.bypassActive		= (sensorByte & 2) == 2;
						MainWindow.vUps.dirty			= (sensorByte & 1) == 1;
						
						sensorByte = response[10];
						MainWindow.vUps.ready			= (sensorByte & 8) == 8;
						MainWindow.vUps.locked			= (sensorByte & 4) == 4;
						MainWindow.vUps.valid			= (sensorByte & 2) == 2;
						MainWindow.vUps.shutdownPending = (sensorByte & 1 ) == 1;
						
						sensorByte = response[11];
						MainWindow.vUps.inverted			= (sensorByte & 8 ) == 8;
						MainWindow.vUps.powerFailed		= (sensorByte & 4) == 4;
						if((sensorByte & 4) == 4) Status.setPowerFailed();else Status.clearPowerFailed();
						MainWindow.vUps.onBattery		= (sensorByte & 2 ) == 2;//on battery

						MainWindow.vUps.current = unpackInt(response, 12, 3);
						MainWindow.vUps.eventCount = unpackInt(response, 15, 3);
						MainWindow.vUps.rate = unpackInt(response, 18, 3);
						MainWindow.vUps.sequence = unpackInt(response, 21, 3);
						MainWindow.vUps.deviceMode = unpackInt(response, 24, 2);
						MainWindow.vUps.temperature = unpackInt(response, 26, 3);
						MainWindow.vUps.batteryPercent = unpackInt(response, 29, 3);
						MainWindow.vUps.frequency = unpackInt(response, 32, 4);
						MainWindow.vUps.outputVoltage = unpackInt(response, 36, 2);
						MainWindow.vUps.batteryVoltage = unpackInt(response, 38, 3);
						MainWindow.vUps.length = unpackInt(response, 41, 2);
						
						// A serialChar of '1' skips the counters. '4' also reads six more fields
						// up to offset 64, so those frames must reach that length.
						if(MainWindow.vUps.serialChar != '1') {
							MainWindow.vUps.errorCount = unpackInt(response, 43, 3);
							MainWindow.vUps.warningCount = unpackInt(response, 46, 3);
							if(MainWindow.vUps.serialChar == '4'){
							 	message +="Output voltage 2: "+ unpackInt(response, 49, 3)+"\n";
							 	MainWindow.vUps.revision = unpackInt(response, 49, 3);
								message +="Output load 2: "+ unpackInt(response, 52, 2)+"\n";
								MainWindow.vUps.timeout = unpackInt(response, 52, 2);
								message +="Bypass voltage 2: "+ unpackInt(response, 54, 3)+"\n";
								MainWindow.vUps.runtimeMinutes = unpackInt(response, 54, 3);
								message +="Output voltage 3: "+ unpackInt(response, 57, 3)+"\n";
								MainWindow.vUps.level = unpackInt(response, 57, 3);
								message +="Output load 3: "+ unpackInt(response, 60, 2)+"\n";
								MainWindow.vUps.retries = unpackInt(response, 60, 2);
								message +="Bypass voltage 3: "+ unpackInt(response, 62, 3)+"\n";
								MainWindow.vUps.chargeLevel = unpackInt(response, 62, 3);
							}
						}
				}
				break;
				}
			
			break;
		default:
		}
	return message;
	}

/**
 * Adds 128 to the two-digit field: a field of 10 gives 138.
 */
private int readBiasedValue(byte[] response, int byteIndex) {
	return unpackInt(response, byteIndex, 2)+128;
}

}
