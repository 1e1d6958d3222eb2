/*
 * Polls an eight-channel rack and its ack unit over a serial line in an endless loop run as a
 * thread. Each command is two bytes, an address byte and a letter; sendAndReceive writes it and
 * waits for exactly the expected byte count, and replies are hex text read from byte 2 on as
 * character pairs. A channel is asked for its measurements first, and only if that succeeds for
 * its settings and name; a channel that fails is zeroed and marked blacked out. The ack unit
 * follows, and its status and label are read only when its first reply arrives.
 */
package com.galberio.protocols;

import Io.IRACKComponent;
import Io.IRMSTools;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;

public class IRMSProtocol implements Runnable {
	private boolean polling;
	private IRMSTools tools;
	private IRACKComponent ack;
	private SerInputStream in;
	private SerOutputStream out;

	public IRMSProtocol(IRMSTools tools, SerInputStream in, SerOutputStream out)
	{
		this.tools = tools;
		ack = tools.ackComponent;
		this.in = in;
		this.out = out;
	}

	@Override
	public void run()
	{
		for(;;)
		{
			for(int i=0;i<8;i++)
			{
				// Each component is marked busy with a repaint before its queries and cleared
				// after them.
				tools.components[i].busy=true; tools.repaint();
								
				if (readChannelData(i))
				{
					byte[] result=sendAndReceive(new byte[] {(byte)(0x85+i),'?'},2+20);
					if (result!=null)
					{
						System.out.println(new String(result));
						System.out.println("HoleA "+readHexValue(result,0));
						System.out.println("HoleB "+readHexValue(result,1));
						System.out.println("StatusLine "+readHexValue(result,2));
						System.out.println("StatusOut "+readHexValue(result,3));
												
						System.out.println("Sfasamento "+readHexValue(result,4)*11);
						// A raw phase value of 1 is stored as no shift; other values are scaled by
						// 11.
						if (readHexValue(result,4)==1) tools.components[i].phaseShift=0;
						else tools.components[i].phaseShift=readHexValue(result,4)*11;
						
						// Status line bit 1 reports blackout on B and bit 0 on A.
						tools.components[i].blackoutB=((readHexValue(result,2)&2)==2);
						tools.components[i].blackoutA=((readHexValue(result,2)&1)==1);
						
						System.out.println("Threshold I: "+readWordValue(result,5));
						System.out.println("Hole "+"threshold: "+readHexValue(result,7));
						 								
						tools.components[i].currentThreshold=readWordValue(result,5);
						tools.components[i].holeThreshold=readHexValue(result,7);
					}
					
					readChannelName(i);
				}
				else
				{
					tools.components[i].blackoutA=true;
					tools.components[i].blackoutB=true;
					
					tools.components[i].voltageA=0; tools.components[i].voltageB=0; tools.components[i].frequencyA=0; tools.components[i].frequencyB=0;
					tools.components[i].currentThreshold=0; tools.components[i].holeThreshold=0; tools.components[i].version="";
					tools.components[i].resetDisplay();
				}
				
				tools.components[i].busy=false; tools.repaint();
				try { Thread.sleep(50); } catch (Exception e) { e.printStackTrace(); }
			}

			ack.busy=true;
			tools.repaint();
			
			boolean genFound=false;
			// Voltages are scaled by 1.41 and currents by 0.4, then truncated.
			byte[] result=sendAndReceive(new byte[] {(byte)0xd2,0x41},2+14);
			if (result==null) {genFound=false; ack.online=false; }
			else 
			{
				ack.online=true;
				genFound=true;
				System.out.println(new String(result));
				ack.inputVoltage=(int)(readHexValue(result,0)*1.41);
				ack.inputCurrent=(int)(readHexValue(result,1)*0.4);
				ack.outputVoltage=(int)(readHexValue(result,2)*1.41);
				ack.load=readHexValue(result,4);
				ack.outputCurrent=(int)(readHexValue(result,5)*0.4);
			}	
			
			if (genFound)
			{
				result=sendAndReceive(new byte[] {(byte)0xd2,0x3F},2+8);
				if (result!=null)
				{
					System.out.println(new String(result));
					ack.holeA=((readHexValue(result,0)&1)==1);
					ack.holeB=((readHexValue(result,0)&2)==2);
					ack.alarmA=((readHexValue(result,1)&1)==1);
					ack.alarmB=((readHexValue(result,1)&2)==2);
					ack.status=readHexValue(result,2);
				}
				
				readLabel();
			}
			
			ack.busy=false;
		 }
	 }

	/**
	 * Checks every 50 ms. More bytes than expected, or 20 checks, drains the input after a second
	 * and returns null; no bytes at all after 10 checks returns null; exactly responseLength bytes
	 * are read as the reply. Fewer bytes keep it waiting until the 20th check.
	 */
	private synchronized byte[] sendAndReceive(byte[] buffer,int responseLength)
	{
		byte[] inputBuffer = null;
		try {   						
			polling=false;
			
			out.write(buffer);
			System.out.print((new String(buffer)));
			int count=0;
			while(!polling) {            	
				count++;
				Thread.sleep(50);
				System.out.print("."+in.available());
				if (in.available()>responseLength || count>=5*4) { 
					System.out.println("butta via!");
					Thread.sleep(1000);
					in.read(new byte[in.available()]); polling = true; 
				}
				if (in.available()==0 && count>=5*2) { System.out.println("timeout!"); polling=true; return null; }
				if (in.available()==responseLength) {
					inputBuffer = new byte[in.available()];
					in.read(inputBuffer);
					polling = true;
				}            	
			}        		
		} catch (Exception e) { e.printStackTrace(); }
		
		if (inputBuffer==null) return null;
		// A reply whose first byte has bit 0x80 set is rejected too.
		if ((inputBuffer[0]&(byte)0x80)==(byte)0x80) return null;
		
		return inputBuffer;
	}


	/**
	 * Reads 20 characters from the hex pairs at bytes 2 to 41.
	 */
	private void readLabel()
	{	byte[] result=sendAndReceive(new byte[] {(byte)0xd2,0x56},2+42);
		if (result==null) return;
	
		System.out.println(new String(result));
		
		String label="";
		for (int i=0+2;i<42;i+=2)
		{
			System.out.print((char)hexPairToByte(result[i],result[i+1]));
			label+=(char)hexPairToByte(result[i],result[i+1]);
		}
		
		System.out.println("");
		
		// Any exception from the component write sends the label to ack.version instead.
		try { tools.components[77].version = label; } catch (Exception e) { ack.version = label; }
	}

	
	/**
	 * A missing reply marks the channel offline and returns false, which makes run zero the
	 * channel.
	 */
	private boolean readChannelData(int num)
	{
		byte[] result=sendAndReceive(new byte[] {(byte)(0x85+num),'3'},2+72);
		if (result==null) { tools.components[num].online=false; return false; }
		tools.components[num].online=true;
		
		System.out.println(new String(result));
					
		// Voltages are 16-bit words times 0.12; frequency is 250000 divided by the word, e.g. 5000
		// gives 50, and a zero word throws and gives 0.
		tools.components[num].voltageA=(int)(readWordValue(result,0)*0.12);
		tools.components[num].voltageB=(int)(readWordValue(result,2)*0.12);
		
		try { tools.components[num].frequencyA=250000/readWordValue(result,4); } catch (Exception e) { tools.components[num].frequencyA=0; }
		try { tools.components[num].frequencyB=250000/readWordValue(result,6); } catch (Exception e) { tools.components[num].frequencyB=0; }
		
		for (int i=0;i<8;i++)
		{
			// Outlet state and frequency-select bytes sit at bytes 66 and 68; bit i belongs to
			// outlet i.
			int out=(hexPairToByte(result[7*9+1+2],result[7*9+1+3])>>i)&1;
			int freq=(hexPairToByte(result[7*9+1+2+2],result[7*9+1+3+2])>>i)&1;

			// Each outlet has a 24-bit value in three pairs from byte (8+3*i)*2+2, so outlet 0
			// starts at 18 and outlet 7 at 60; its square root times 31/200 is truncated and
			// passed on divided by 10.
			float value=(hexPairToByte(result[(8+3*i)*2+0+2],result[(8+3*i)*2+1+2])<<16)+
						(hexPairToByte(result[(8+3*i)*2+2+2],result[(8+3*i)*2+3+2])<<8)+
						 hexPairToByte(result[(8+3*i)*2+4+2],result[(8+3*i)*2+5+2]);
			value=(int)(Math.sqrt(value)*31/200);
			
			
			// With the state bit clear the outlet gets freq+1, 1 or 2; with it set it gets 0.
			if (out==0) tools.components[num].setOutlet(i,freq+1,value/10);
			else tools.components[num].setOutlet(i,0,value/10);
		}
						
		return true;
	}
	
	/**
	 * Same 20-character decoding as readLabel, from a 46-byte reply.
	 */
	private void readChannelName(int num)
	{
		byte result[]=sendAndReceive(new byte[] {(byte)(0x85+num),'V'},2+44);
		if (result==null) return;
		
		System.out.println(new String(result));
		
		String name="";
		for (int i=0+2;i<42;i+=2)
		{
			System.out.print((char)hexPairToByte(result[i],result[i+1]));
			name+=(char)hexPairToByte(result[i],result[i+1]);
		}
		
		System.out.println("");
		
		try { tools.components[num].version = name; } catch (Exception e) { ack.version = name; }
	}
	
	/**
	 * Field n is the hex pair at bytes 2n+2 and 2n+3, past the first two bytes.
	 */
	private int readHexValue(byte[] buffer,int offset)
	{
		return hexPairToByte(buffer[offset*2+2+0],buffer[offset*2+2+1]);
	}
	
	/**
	 * Two consecutive fields, high first, so field 5 spans bytes 12 to 15.
	 */
	private int readWordValue(byte[] buffer,int offset)
	{
		return (hexPairToByte(buffer[offset*2+2+0],buffer[offset*2+2+1])<<8)+
			   (hexPairToByte(buffer[offset*2+2+2],buffer[offset*2+2+3]));
	}
		
	/**
	 * Characters from 'A' up map to 10 and above, others by subtracting '0'; 'F','F' gives 255 and
	 * '3','C' gives 60.
	 */
	private static int hexPairToByte(byte firstByte,byte secondByte) { 
    	return ((byte)(0x41<=firstByte?firstByte-0x41+0x0A:firstByte-0x30)<<4)+
    		    (byte)(0x41<=secondByte?secondByte-0x41+0x0A:secondByte-0x30);
    }				
}
