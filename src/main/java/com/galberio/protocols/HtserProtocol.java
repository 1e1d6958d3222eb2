/*
 * Drives a serial UPS with single-letter commands. Each request method stores the letter in
 * pendingCommand (and, for 'z', a subCommand), writes a fixed nine-byte frame from 0x02 to 0x03,
 * and blocks in the inherited waitForResponse until a reply of the expected length arrives. A
 * reply that starts with 0x02 goes to parseResponse, which picks its decoding from pendingCommand,
 * writes the values into the shared VirtualUps and returns a text report. attach runs the start-up
 * sequence, and its order matters: the 'e' battery voltage is scaled by cellCount, which only the
 * earlier 'z' 7 reply sets.
 */
package com.galberio.protocols;

import com.galberio.VirtualUps;

public class HtserProtocol extends RS232Protocol {

	/**
	 * Letter of the last command sent; parseResponse uses it to choose the decoding, so it must be
	 * set before the frame is written.
	 */
	private char pendingCommand;
	/**
	 * Parameter index for 'w' and 'z' replies; in this class only attach assigns it, to 7.
	 */
	private int subCommand;
	/**
	 * Rated battery voltage divided by 12, taken from the 'z' 7 reply; it is 0 until then, which
	 * makes the 'e' battery voltage 0.
	 */
	private int cellCount;

	// frames are written as they are, without a checksum
	@Override
	final synchronized void sendFrame(byte[] initBytes) {
		// Clearing polling makes the following waitForResponse loop until a reply is handled;
		// write errors are ignored.
		polling = false;
		try {
			ups.out.write(initBytes);
		} catch (Exception e) {
		}
	}

	@Override
	final String parseResponse(byte[] inputBuffer) {    
		String output = "";
		// Byte 2 must be 0x06 for the payload to be decoded; any other value returns an error line
		// and leaves the VirtualUps unchanged. A pending letter with no case, such as 'b', gives
		// an empty report.
		if (inputBuffer[2] == (byte)0x06) {
			switch (pendingCommand) {   
			case 's':	// seconds of estimated autonomy
				output += "Estimated remaining authonomy left: ";
				// Each payload byte carries one digit in its low nibble, joined high first, so
				// bytes '0','1','2','0' give (1<<8)+(2<<4)+0 = 288 seconds.
				output += ((inputBuffer[3]&0xf) << 12) + ((inputBuffer[4]&0xf) << 8) + ((inputBuffer[5]&0xf) << 4) + (inputBuffer[6]&0xf);
				output += " seconds\n";
				ups.autonomy = ((inputBuffer[3]&0xf) << 12) + ((inputBuffer[4]&0xf) << 8) + ((inputBuffer[5]&0xf) << 4) + (inputBuffer[6]&0xf);
				break;
			case 'u':  // percentage of remaining battery 
				output += "Estimated remaining battery capacity: ";
				// Two nibbles form the percentage, e.g. '6','4' gives 6*16+4 = 100.
				output += ((inputBuffer[3]&0xf) << 4)+(inputBuffer[4]&0xf);
				output += " %\n";
				ups.batteryCapacity = ((inputBuffer[3]&0xf) << 4)+(inputBuffer[4]&0xf);
				break;
			case 'c':    			
				// Byte 3 equal to the character '1' means enabled; bytes 6 and 7 give the minutes
				// left as two nibbles.
				ups.shutdownEnabled=(inputBuffer[3]=='1');
				output += inputBuffer[3]=='1'?"Shutdown enabled":"Shutdown disabled";
				output += "\nTime left: ";
				output += ((inputBuffer[6]&0xf) << 4) + (inputBuffer[7]&0xf);
				output += " minutes\n";
				ups.shutdownTimeLeft =((inputBuffer[6]&0xf) << 4) + (inputBuffer[7]&0xf);
				break;
			case 'f':	// stato pin
				// Bytes 3 to 6 are bit fields, each flag tested with its own mask; only some flags
				// are copied into the VirtualUps.
				output += "Auxiliary voltage: "+((inputBuffer[3] & 0x01)==1);
				output += "Auxiliary voltage OK: "+((inputBuffer[3] & 0x02)==2);
				output += "Inverter: " + ((inputBuffer[3] & 0x04)==4);
				output += "Inverter: " + ((inputBuffer[3] & 0x08)==8);
				output += "Inverter: " + ((inputBuffer[3] & 0x10)==16);
				output += "Bypass: " + ((inputBuffer[3] & 0x20)==32);
				output += "Second fan: " + ((inputBuffer[3] & 0x40)==64);


				output += "Battery led: "+((inputBuffer[4] & 0x01)==1);
				output += "Battery KO: "+((inputBuffer[4] & 0x02)==2);
				ups.batteryFault = ((inputBuffer[4] & 0x02)==2);
				output += "Battery very low: " + ((inputBuffer[4] & 0x04)==4);
				output += "Battery low: " + ((inputBuffer[4] & 0x08)==8);
				ups.batteryLow = ((inputBuffer[4] & 0x08)==8);
				// Every 'f' reply calls one of the low or normal handlers and one of the battery
				// or line handlers, so both states are refreshed on each status poll.
				if(((inputBuffer[4] & 0x08)==8)) onBatteryLow();
				else onBatteryNormal();
				output += "Battery working: " + ((inputBuffer[4] & 0x10)==16);
				if(((inputBuffer[4] & 0x10)==16)) onBatteryPower();
				else onLinePower();
				output += "Battery charge: " + ((inputBuffer[4] & 0x20)==32);
				ups.batteryCharging = ((inputBuffer[4] & 0x20)==32);
				output += "Battery overcharge: " + ((inputBuffer[4] & 0x40)==64);

				output += "Lock due to Overvoltage: " + ((inputBuffer[5] & 0x01)==1);
				output += "Lock due to overcurrent: " + ((inputBuffer[5] & 0x02)==2);
				output += "Lock due to Undervoltage: " + ((inputBuffer[5] & 0x04)==4);
				output += "Lock due to short-circuit: " + ((inputBuffer[5] & 0x08)==8);
				output += "Lock due to Overtemperature: " + ((inputBuffer[5] & 0x10)==16);
				output += "Lock due to inverter failure: " + ((inputBuffer[5] & 0x20)==32);
				output += ""+((inputBuffer[5] & 0x40)==64);

				output += "Anomaly in overvoltage: "+((inputBuffer[6] & 0x01)==1);
				output += "Anomaly due to overcurrent: "+((inputBuffer[6] & 0x02)==2);
				output += "Anomaly due to Undervoltage: "+((inputBuffer[6] & 0x04)==4);
				output += "Anomaly due to Short-circuit: "+((inputBuffer[6] & 0x08)==8);
				output += "Anomaly due to Overtemperature: "+((inputBuffer[6] & 0x10)==16);
				output += "Virtual battery low: "+((inputBuffer[6] & 0x20)==32);
				output += "Ups in stand-by: "+((inputBuffer[6] & 0x40)==64);
				// Bit 0x40 of byte 6 set means stand-by, so active holds its inverse.
				ups.active=((inputBuffer[6] & 0x40)!=64);

				// Bytes 7 to 10 form a 16-bit count and the frequency is 1/(2*count/1e6), so a
				// count of 10000 gives 50.0.
				output += "In. freq: " + 
						( 1.0 / ( ( 2*(
								((inputBuffer[7]&0xf) << 12) +
								((inputBuffer[8]&0xf) << 8) +
								((inputBuffer[9]&0xf) << 4) +
								(inputBuffer[10]&0xf)
								) / 1000000.0 ) ) ) + "\n";
				// The VirtualUps stores frequency as an int in tenths, so 50.0 is kept as 500;
				// line frequency copies the same value.
				ups.inputFrequency =(int)(( 1.0 / ( ( 2*(
						((inputBuffer[7]&0xf) << 12) +
						((inputBuffer[8]&0xf) << 8) +
						((inputBuffer[9]&0xf) << 4) +
						(inputBuffer[10]&0xf)
						) / 1000000.0 ) ) )*10 );
				ups.lineFrequency =ups.inputFrequency;
				// The output count from bytes 11 to 14 has an extra factor of 42 in the divisor,
				// so a count of 238 gives about 50.02.
				output += "Out. freq: " + 
						( 1.0 / ( ( 2*42*(
								((inputBuffer[11]&0xf) << 12) +
								((inputBuffer[12]&0xf) << 8) +
								((inputBuffer[13]&0xf) << 4) +
								(inputBuffer[14]&0xf)
								) / 1000000.0 ) ) ) + "\n";
				ups.outputFrequency =(int)(( 1.0 / ( ( 2*42*(
						((inputBuffer[11]&0xf) << 12) +
						((inputBuffer[12]&0xf) << 8) +
						((inputBuffer[13]&0xf) << 4) +
						(inputBuffer[14]&0xf)
						) / 1000000.0 ) ) )*10 );
				break;
			// The 'm' reply has no case body, so it yields an empty report.
			case 'm':
				break;
			case 'e':
				output += "Uscita: ";
				// Voltages are two-nibble readings times 3.608, truncated, so a raw 64 gives 230.
				output += (int)( 3.608 * (((inputBuffer[3] & 0xf) << 4) + (inputBuffer[4] & 0xf)) )+"\n";
				ups.outputVoltage =(int)( 3.608 * (((inputBuffer[3] & 0xf) << 4) + (inputBuffer[4] & 0xf)) );
				output += "Ingresso: ";
				output += (int)( 3.608 * (((inputBuffer[7] & 0xf) << 4) + (inputBuffer[8] & 0xf)) )+"\n";
				ups.inputVoltage =(int)( 3.608 * (((inputBuffer[7] & 0xf) << 4) + (inputBuffer[8] & 0xf)) );
				ups.lineVoltage=ups.inputVoltage;
				output += "Batteria: ";
				// The report shows whole volts while the VirtualUps receives tenths from the same
				// product.
				output += (int)( (0.06 * cellCount) * (((inputBuffer[9] & 0xf) << 4) + (inputBuffer[10] & 0xf)) )+"\n";
				ups.batteryVoltage =(int)( (0.06 * cellCount) * (((inputBuffer[9] & 0xf) << 4) + (inputBuffer[10] & 0xf)) * 10 );
				output += "Carico: ";
				output += ( 1 * ((inputBuffer[11] & 0xf) << 4) + (inputBuffer[12] & 0xf) )+"\n";
				ups.load = ( 1 * ((inputBuffer[11] & 0xf) << 4) + (inputBuffer[12] & 0xf) );
				output += "Temperatura: ";
				// Temperature is offset by 20, so a raw 45 reads as 25.
				output += ( 1 * ((inputBuffer[13] & 0xf) << 4) + (inputBuffer[14] & 0xf) -20)+"\n";
				ups.temperature = ( 1 * ((inputBuffer[13] & 0xf) << 4) + (inputBuffer[14] & 0xf) -20);
				break;
			case 'w':			
				// subCommand picks which text field the reply fills.
				switch (subCommand) {
				case 1:	// model					
					ups.model=extractText(inputBuffer,8);
					break;
				case 2: // compatibility					
					ups.compatibility=extractText(inputBuffer,8);
					break;
				case 3:	// registration number					
					ups.registrationNumber=extractText(inputBuffer,6);
					break;
				}
				break;
			case 'z':   // read parameters			
				// Parameter replies are numeric; an index with no case returns an empty report
				// straight away.
				switch (subCommand) {
				case 3: // ups code					
					// The code is appended to whatever registration number the 'w' 3 reply stored.
					ups.registrationNumber += ""+readValue(inputBuffer,2);
					output += "\n";
					break;
				case 4: // phases				
					ups.phases=readValue(inputBuffer,1);
					output += "\n";
					break;
				case 5: // rated voltage					
					ups.ratedVoltage=readValue(inputBuffer,1)*10;
					output += "\n";
					break;
				case 6: // rated freq					
					ups.ratedFrequency=readValue(inputBuffer,1)*10;
					output += "\n";
					break;
				case 7: // battery voltage		
					ups.batteryRatedVoltage=readValue(inputBuffer,1);
					// Integer division, so a rating of 24 gives 2 cells and anything under 12
					// gives 0.
					cellCount=ups.batteryRatedVoltage/12;
					ups.batteryCount=cellCount;
					output += "\n";
					break;
				case 8: // rated power				
					ups.ratedPower=readValue(inputBuffer,1);
					output += "\n";
					break;
				default:
					return "";
				}
				break;
			}
		} else {
			return "HtserProtocol: Invalid command: "+inputBuffer[2]+"\n";
		}
		return output;
	}

	/**
	 * Copies length*2 bytes from byte 3 on, one char per byte, so length 8 reads bytes 3 to 18.
	 */
	private static String extractText(byte[] inputBuffer,int length) {
		String buffer="";
		for (int i=0;i<(length<<1);i++)
			buffer += (char)inputBuffer[i+3];
		return buffer;
	}

	/**
	 * Joins the low nibbles of bytes 3 to 6 into 16 bits; with size 2 these move up 16 bits and
	 * bytes 7 to 10 fill the low half, giving 32 bits. Any other size reads one word.
	 */
	private static int readValue(byte[] inputBuffer,int size) {
		int result=
			((inputBuffer[3]&0xf) << 12) +
			((inputBuffer[4]&0xf) << 8) +
			((inputBuffer[5]&0xf) << 4) +
			(inputBuffer[6]&0xf);
		if(size==2) {result<<=16;
		result+=	((inputBuffer[7]&0xf) << 12) +
		((inputBuffer[8]&0xf) << 8) +
		((inputBuffer[9]&0xf) << 4) +
		(inputBuffer[10]&0xf)
		;
		}
		return result;
	}

	@Override
	public final void sendFlag(int number,boolean flag) {
		// Byte 3 holds the flag as '0' or '1' and bytes 6 and 7 the number as two digits over '0',
		// so number 2 becomes '0','2'; a four-byte reply is awaited.
		pendingCommand = 'b';
		byte[] initBytes = new byte[] {0x02, '0', 'b', '0', '0', '0', '0', '0', 0x03};
		if (flag)
			initBytes[3] = '1';
		initBytes[6] = (byte)(48+(byte)number/16);
		initBytes[7] = (byte)(48+((byte)number&0xf));            
		sendFrame(initBytes);
		waitForResponse(4+0);
	}

	@Override
	public final void onStop() {
		// Asks for the 'f' status bits; the 16-byte reply covers bytes up to 14, which
		// parseResponse reads.
		pendingCommand = 'f';
		byte[] initBytes = new byte[] {0x02, '0', 'f', '0', '0', '0', '0', '0', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+12);
	}

	@Override
	public final void sendRequest(int request) {
		// Sends an 'm' frame and waits for a four-byte reply.
		pendingCommand = 'm';
		byte[] initBytes = new byte[] {0x02, '0', 'm', '0', '0', '0', '0', '0', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+0);
	}

	@Override
	public final void onDetach() {
		// Asks for the 's' autonomy value with an eight-byte reply; attach uses this as its first
		// probe.
		pendingCommand = 's';
		byte[] initBytes = new byte[] {0x02, '0', 's', '0', '0', '0', '0', '0', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+4);    	
	}

	@Override
	public final void attach(VirtualUps ups) {
		System.out.println("Starting protocol...");
		// ups must be set before the first frame, since sendFrame and waitForResponse use its
		// streams.
		this.ups=ups;
		onDetach();

		// If alive is false after the first probe, none of the other start-up commands are sent.
		if (!alive) return;
		// the battery rating gives cellCount, which the measurement reply needs
		pendingCommand = 'z';
		subCommand = 7;
		byte[] initBytes = {0x02, '0', 'z', '0', '0', '0', '0', '7', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+4);

		pendingCommand = 'e';
		initBytes = new byte[] {0x02, '0', 'e', '0', '0', '0', '0', '0', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+16);

		// Status bits, then flag 2 cleared, then shutdown state and battery percentage, each
		// waiting for its reply before the next is sent.
		onStop();
		sendFlag(2,false);

		pendingCommand = 'c';
		initBytes = new byte[] {0x02, '0', 'c', '0', '0', '0', '0', '0', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+5);

		pendingCommand = 'u';
		initBytes = new byte[] {0x02, '0', 'u', '0', '0', '0', '0', '0', 0x03};
		sendFrame(initBytes);
		waitForResponse(4+4);    	
	}

	@Override
	public final void onStart() {
		// Sends nothing; only resets the status text and sets the status flag to '1'.
		ups.statusText = "";
		ups.statusFlag = '1';
	}

	@Override
	public final boolean isAvailable() {
		// Reports the inherited alive flag.
		return alive?true:false;
	}

	// power failed and battery low reach the VirtualUps
	private void onBatteryPower() { runState2(); }
	private void onLinePower() { runState3(); }
	private void onBatteryLow() { runState4(); }
	private void onBatteryNormal() { runState5(); }

	@Override
	public final boolean isStartFrame(byte[] inputBuffer) {
		// A reply counts as a frame only if byte 0 is 0x02, the same start byte the requests use.
		if (inputBuffer[0]==2) return true;
		return false;
	}

}
