package com.galberio.protocols;

import Io.IRACKComponent;
import Io.IRMSTools;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;

public class IRMSProtocol implements Runnable {
	private boolean polling;

	@Override
	public void run()
	{
		for(;;)
		{
			for(int i=0;i<8;i++)
			{
				((IRMSTools) null).channels[i].busy=true; ((IRMSTools) null).repaint();
								
				if (readChannelData(i))
				{
					byte[] result=sendAndReceive(new byte[] {},2+20);
					if (result!=null)
					{
						System.out.println(new String(result));
						System.out.println("HoleA "+readHexValue(result,0));
						System.out.println("HoleB "+readHexValue(result,1));
						System.out.println("StatusLine "+readHexValue(result,2));
						System.out.println("StatusOut "+readHexValue(result,3));
												
						System.out.println("Sfasamento "+readHexValue(result,4)*11);
						if (readHexValue(result,4)==1) ((IRMSTools) null).channels[i].phaseShift=0;
						else ((IRMSTools) null).channels[i].phaseShift=readHexValue(result,4)*11;
						
						((IRMSTools) null).channels[i].statusB=((readHexValue(result,2)&2)==2);
						((IRMSTools) null).channels[i].statusA=((readHexValue(result,2)&1)==1);
						
						System.out.println("Threshold I: "+readWordValue(result,5));
						System.out.println("Hole "+"threshold: "+readHexValue(result,7));
						 								
						((IRMSTools) null).channels[i].currentThreshold=readWordValue(result,5);
						((IRMSTools) null).channels[i].holeThreshold=readHexValue(result,7);
					}
					
					readChannelName(i);
				}
				else
				{
					((IRMSTools) null).channels[i].statusA=true;
					((IRMSTools) null).channels[i].statusB=true;
					
					((IRMSTools) null).channels[i].voltageA=0; ((IRMSTools) null).channels[i].voltageB=0; ((IRMSTools) null).channels[i].frequencyA=0; ((IRMSTools) null).channels[i].frequencyB=0;
					((IRMSTools) null).channels[i].currentThreshold=0; ((IRMSTools) null).channels[i].holeThreshold=0; ((IRMSTools) null).channels[i].name="";
					((IRMSTools) null).channels[i].clear();
				}
				
				((IRMSTools) null).channels[i].busy=false; ((IRMSTools) null).repaint();
				try { Thread.sleep(50); } catch (Exception e) { e.printStackTrace(); }
			}

			((IRACKComponent) null).busy=true;
			((IRMSTools) null).repaint();
			
			boolean genFound=false;
			byte[] result=sendAndReceive(new byte[] {(byte)0xd2,0x41},2+14);
			if (result==null) {genFound=false; ((IRACKComponent) null).present=false; }
			else 
			{
				((IRACKComponent) null).present=true;
				genFound=true;
				System.out.println(new String(result));
				((IRACKComponent) null).firstVoltage=(int)(readHexValue(result,0)*1.41);
				((IRACKComponent) null).firstCurrent=(int)(readHexValue(result,1)*0.4);
				((IRACKComponent) null).secondVoltage=(int)(readHexValue(result,2)*1.41);
				((IRACKComponent) null).reading=readHexValue(result,4);
				((IRACKComponent) null).secondCurrent=(int)(readHexValue(result,5)*0.4);
			}	
			
			if (genFound)
			{
				result=sendAndReceive(new byte[] {(byte)0xd2,0x3F},2+8);
				System.out.println(new String(result));
				((IRACKComponent) null).firstStatusA=((readHexValue(result,0)&1)==1);
				((IRACKComponent) null).firstStatusB=((readHexValue(result,0)&2)==2);
				((IRACKComponent) null).secondStatusA=((readHexValue(result,1)&1)==1);
				((IRACKComponent) null).secondStatusB=((readHexValue(result,1)&2)==2);
				((IRACKComponent) null).statusCode=readHexValue(result,2);
				
				readLabel();
			}
			
			((IRACKComponent) null).busy=false;
		 }
	 }

	private synchronized byte[] sendAndReceive(byte[] buffer,int responseLength)
	{
		byte[] inputBuffer = null;
		try {   						
			polling=false;
			
			((SerOutputStream) null).write(buffer);
			System.out.print((new String(buffer)));
			int count=0;
			while(!polling) {            	
				count++;
				Thread.sleep(50);
				System.out.print("."+((SerInputStream) null).available());
				if (((SerInputStream) null).available()>responseLength || count>=5*4) { 
					System.out.println("butta via!");
					Thread.sleep(1000);
					((SerInputStream) null).read(new byte[((SerInputStream) null).available()]); polling = true; 
				}
				if (((SerInputStream) null).available()==0 && count>=5*2) { System.out.println("timeout!"); polling=true; return null; }
				if (((SerInputStream) null).available()==responseLength) {
					inputBuffer = new byte[((SerInputStream) null).available()];
					((SerInputStream) null).read(inputBuffer);
					polling = true;
				}            	
			}        		
		} catch (Exception e) { e.printStackTrace(); }
		
		if (inputBuffer==null) return null;
		if ((inputBuffer[0]&(byte)0x80)==(byte)0x80) return null;
		
		return inputBuffer;
	}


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
		
		try { ((IRMSTools) null).channels[77].name = label; } catch (Exception e) { ((IRACKComponent) null).label = label; }
	}

	
	private boolean readChannelData(int num)
	{
		byte[] result=sendAndReceive(new byte[] {},2+72);
		if (result==null) { ((IRMSTools) null).channels[num].present=false; return false; }
		((IRMSTools) null).channels[num].present=true;
		
		System.out.println(new String(result));
					
		((IRMSTools) null).channels[num].voltageA=(int)(readWordValue(result,0)*0.12);
		((IRMSTools) null).channels[num].voltageB=(int)(readWordValue(result,2)*0.12);
		
		try { ((IRMSTools) null).channels[num].frequencyA=250000/readWordValue(result,4); } catch (Exception e) { ((IRMSTools) null).channels[num].frequencyA=0; }
		try { ((IRMSTools) null).channels[num].frequencyB=250000/readWordValue(result,6); } catch (Exception e) { ((IRMSTools) null).channels[num].frequencyB=0; }
		
		for (int i=0;i<8;i++)
		{
			int out=(hexPairToByte(result[7*9+1+2],result[7*9+1+3])>>i)&1;
			int freq=(hexPairToByte(result[7*9+1+2+2],result[7*9+1+3+2])>>i)&1;

			float value=(hexPairToByte(result[(8+3*i)*2+0+2],result[(8+3*i)*2+1+2])<<16)+
						(hexPairToByte(result[(8+3*i)*2+2+2],result[(8+3*i)*2+3+2])<<8)+
						 hexPairToByte(result[(8+3*i)*2+4+2],result[(8+3*i)*2+5+2]);
			value=(int)(Math.sqrt(value)*31/200);
			
			
			if (out==0) ((IRMSTools) null).channels[num].setOutlet(i,freq+1,value/10);
			else ((IRMSTools) null).channels[num].setOutlet(i,0,value/10);
		}
						
		return true;
	}
	
	private void readChannelName(int num)
	{
		byte result[]=sendAndReceive(new byte[] {},2+44);
		if (result==null) return;
		
		System.out.println(new String(result));
		
		String name="";
		for (int i=0+2;i<42;i+=2)
		{
			System.out.print((char)hexPairToByte(result[i],result[i+1]));
			name+=(char)hexPairToByte(result[i],result[i+1]);
		}
		
		System.out.println("");
		
		try { ((IRMSTools) null).channels[num].name = name; } catch (Exception e) { ((IRACKComponent) null).label = name; }
	}
	
	private int readHexValue(byte[] buffer,int offset)
	{
		int result=hexPairToByte(buffer[offset*2+2+0],buffer[offset*2+2+1]);
		return result;
	}
	
	private int readWordValue(byte[] buffer,int offset)
	{
		return (hexPairToByte(buffer[offset*2+2+0],buffer[offset*2+2+1])<<8)+
			   (hexPairToByte(buffer[offset*2+2+2],buffer[offset*2+2+3]));
	}
		
	private static int hexPairToByte(byte firstByte,byte secondByte) { 
    	return ((byte)(0x41<=firstByte?firstByte-0x41+0x0A:firstByte-0x30)<<4)+
    		    (byte)(0x41<=secondByte?secondByte-0x41+0x0A:secondByte-0x30);
    }				
}
