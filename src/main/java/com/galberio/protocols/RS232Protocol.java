/*
 * Base for UPS serial protocols that send a request frame and then block until a reply of known
 * length arrives. sendFrame stamps a four-character check into the four bytes before the last and
 * writes the frame; waitForResponse polls the input, passes a frame of exactly the awaited length
 * to the subclass's isStartFrame and parseResponse, and drains anything longer. A subclass that
 * replaces sendFrame must still clear polling, or the wait returns at once.
 */
package com.galberio.protocols;

public abstract class RS232Protocol extends UpsProtocol {

	abstract String parseResponse(byte[] inputBuffer);
	abstract boolean isStartFrame(byte[] inputBuffer);
		
	final synchronized void sendAndWait(byte[] buffer,int length) {
		// Both calls run under the same lock, so another synchronized call on this object cannot
		// come between the send and the wait.
		sendFrame(buffer);
		waitForResponse(length);
	}
		
	/**
	 * Loops every 50 ms until polling is set: surplus bytes are drained after a second, exactly
	 * length bytes form one frame, and a frame with a bad start calls frameError and drains what
	 * follows. Fewer bytes keep it waiting, and exceptions end the wait silently.
	 */
	public final synchronized void waitForResponse(int length) {                    
        thread.resume();
		try {        
            while(!polling) {            	
                    Thread.sleep(50);
                    if (ups.in.available()>length) { thread.resume(); Thread.sleep(1000); ups.in.read(new byte[ups.in.available()]); polling = true; }
                    if (ups.in.available()==length) {
                    		byte[] inputBuffer = new byte[ups.in.available()]; 
                    		ups.in.read(inputBuffer);                    		
                            if (isStartFrame(inputBuffer)) {
                                String output = parseResponse(inputBuffer);
                                System.out.print(output);
                            } else {
                            	thread.resume();
                            	ups.frameError();
                                Thread.sleep(1000);                                
                                byte[] buffer = new byte[ups.in.available()];
                                if (buffer.length>0)
                                        ups.in.read(buffer);
                            }
                            polling = true;
                    }
            }        		
		} catch (Exception e) {
		}
    }
	
	synchronized void sendFrame(byte[] initBytes) {
        if (ups.checksumMode=='1') {
                // CRC over bytes 1..length-6, stored as four digits from '0'
                int sum=0,crc=0x554D;            

                for (int i=1;i<initBytes.length-5;i++) {
                    int tmp = ((crc ^ initBytes[i]) & 0xFF);
                    tmp = tmp ^ (tmp << 4);
                    crc = (crc >> 8) ^ ((tmp & 0xFF) << 8) ^ ((tmp & 0xFF) << 3) ^ ((tmp & 0xFF) >> 4);
                }
                
                // Each nibble is added to '0', so nibbles above 9 become ':' to '?'; 0x1A2B gives
                // '1',':','2',';'.
                initBytes[initBytes.length-5]=(byte)(48+(crc)/(16*16*16));
                initBytes[initBytes.length-4]=(byte)(48+(crc)/(16*16)%16);
                initBytes[initBytes.length-3]=(byte)(48+(crc)/(16)%16);
                initBytes[initBytes.length-2]=(byte)(48+(crc)%16);        
        }
        else {        	                                
                // plain byte sum, stored as four hex digits
                int sum = 0;
                // The sum covers the four check slots too, so they must hold their placeholder
                // bytes before the call; the low 16 bits become four lowercase hex digits, e.g.
                // 0x2B1 gives '0','2','b','1'.
                for (int i=1;i<initBytes.length-1;i++)
                        sum+=initBytes[i]&0xFF;
    			
                String val=Integer.toHexString(sum&0xffff);
    			while (val.length()<4) val="0"+val;
                                				
                initBytes[initBytes.length-5]=(byte)val.charAt(0);
                initBytes[initBytes.length-4]=(byte)val.charAt(1);
                initBytes[initBytes.length-3]=(byte)val.charAt(2);
                initBytes[initBytes.length-2]=(byte)val.charAt(3);
        }
		
        // Clearing polling arms the next waitForResponse; nothing is written unless connected is
        // set, and write errors are ignored.
        polling=false;
        try {
        	if (connected) ups.out.write(initBytes);
        } catch (Exception e) {
        }        	
	}
}
