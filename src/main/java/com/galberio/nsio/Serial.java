/*
 * Opens a pair of byte streams and drives a Protocol parser over them from a background Scheduler
 * thread. The streams come from a javax.comm serial port, a USBConnector, or a NETConnector for
 * names starting with "NET". The scheduler starts in the constructor and idles until startComm
 * hands it whatever startCommands and repeatCommands hold at that moment. It then does one
 * unsolicited read and runs the start-up list until a full pass succeeds. After that it loops over
 * sync requests, queued async commands and the repeating schedule until closePort clears started.
 * The terminal-only constructor starts no scheduler and talks to the port through Terminal.execute
 * instead.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
* 
* Common communication tollgate - scheduled commands and parsing for responses
*/
public class Serial {
    /**
     * Set by the scheduler thread once every start-up command has succeeded in the same pass.
     */
    public boolean initDone; // Have I finished the initializing phase yet?
	/**
	 * Built by the Scheduler constructor; sendAndRead resets it before each command and polls it
	 * while waiting.
	 */
	private Timeout timeoutThread;

	CommPortIdentifier portId;
	SerialPort port;
	InputStream input;
	OutputStream output;
    Protocol protocol;
    Terminal terminal;
    /**
     * Copied into arrays by startComm, so changes made after that call do not reach the scheduler.
     */
    Vector<byte[]> startCommands = new Vector<byte[]> ();
    Vector<byte[]> repeatCommands = new Vector<byte[]> ();
    /**
     * A failed start-up command sets this to -1 so the loop's increment restarts the list at 0.
     */
    int startIndex;
    /**
     * Stays true until setCommands, holding the scheduler in its idle loop.
     */
    boolean waiting = true;
    /**
     * Cleared while a queued async command is being run and set again once it has succeeded.
     */
    boolean pending;
	/**
	 * Handed to the scheduler as its interval, the milliseconds slept before each scheduled
	 * command.
	 */
	int responseDelay = 20;
	/**
	 * Compared against Timeout ticks of 100 ms rather than milliseconds: 50 expires after the 51st
	 * tick, about 5.1 s after a reset, and 9999 never expires.
	 */
	int timeoutMs = 50;
	boolean retryOnError = false;
    PrintStream log = System.out;
    /**
     * Set by startComm and cleared by closePort; it gates the execute methods and the scheduler's
     * main loop.
     */
    boolean started = false;
    /**
     * Keeps Timeout ticking; the Scheduler constructor sets it.
     */
    boolean running = false;
    boolean ready = false;
    private Scheduler scheduler;

    public Serial() {}

    /**
    * Initialization Constructor
    */
    public Serial (String port, int baud, int dataBits, int stopBit, int parity, boolean rtsIntensive,
            Protocol protoParser, PrintStream logger, int responseDelay, int timeoutMs, boolean retry) throws SerialException {
    	// "USB" and names beginning with "NET" bypass javax.comm; for NET the text after the
    	// fourth character goes to NETConnector, so "NET:box" passes "box". Any failure is printed
    	// and rethrown as SerialException naming the port.
    	try {
            protocol = protoParser;
        	log = logger;
        	this.responseDelay = responseDelay;
        	this.timeoutMs = timeoutMs;
        	retryOnError = retry;
        	log.println("Initializing serial port " + port + "...");
            if (port.equals("USB")) {
                USBConnector con = new USBConnector();
    			input = con.getInput();
    			output = con.getOutput();
            } else if (port.startsWith("NET")) {
                NETConnector con = new NETConnector(port.substring(4, port.length()));
                input = con.getInput();
                output = con.getOutput();
			} else {
				// For a javax.comm port, the name is added to the SERIAL_PORT_LIST system property
				// before the lookup, and the port is opened with a 2000 ms open timeout.
				Properties propsPorts = System.getProperties();
				propsPorts.put("SERIAL_PORT_LIST", port);
				System.setProperties(propsPorts);
				portId = CommPortIdentifier.getPortIdentifier(port);
				this.port = (SerialPort) portId.open("New serial i/o", 2000);
				input = this.port.getInputStream();
				output = this.port.getOutputStream();
				this.port.setSerialPortParams(baud, dataBits, stopBit, parity);
				this.port.setRTS(rtsIntensive);
        	}
			log.println("serial init ok");
    		// The scheduler runs from here on, well before startComm: it prints any PnP bytes and
    		// then sleeps while waiting is true.
    		scheduler = new Scheduler(input,output,log);
    		scheduler.start();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SerialException("Can't open port " + port);
        }
    }

    /**
    * Initialization Constructor - opens the port for terminal use only
    */
    public Serial (String port, int baud, int dataBits, int stopBit, int parity, boolean rtsIntensive, PrintStream logger) throws Exception {
    	// No protocol and no scheduler are set up here; the instance only serves the Terminal
    	// created at the end.
    	log = logger;
   		log.println("Initializing serial port " + port + "...");
		Properties propsPorts = System.getProperties();
		propsPorts.put("SERIAL_PORT_LIST", port);
		System.setProperties(propsPorts);
        portId = CommPortIdentifier.getPortIdentifier(port);
        this.port = (SerialPort) portId.open("New serial i/o", 2000);
     	input = this.port.getInputStream();
        output = this.port.getOutputStream();
        this.port.setSerialPortParams(baud, dataBits, stopBit, parity);
        this.port.setRTS(rtsIntensive);
		log.println("serial init ok");
     	terminal = new Terminal(); //create a terminal
    }
    
    /**
     * port is only set on the javax.comm path; USB and NET have no control lines.
     */
    public void setRts(boolean on) {
		if (port != null) port.setRTS(on);
	}

    public void setDtr(boolean on) {
		if (port != null) port.setDTR(on);
	}
	
	/**
	 * Returns at once after appending to the queue. The scheduler runs queued commands ahead of
	 * the schedule and retries each one until parse accepts it.
	 */
	public void executeAsync(byte[] cmd) throws Exception {
		log.println("Async execute: " + new String(cmd));
    	if (!started) {
            throw new Exception("Cannot execute unscheduled command before protocol start!");
        }
        scheduler.queueCommand(cmd);
	}

	/**
	 * Blocks the caller until the scheduler has run cmd successfully, retrying without limit, and
	 * has cleared syncPending.
	 */
	public void executeSync(byte[] cmd) throws Exception {
		log.println("Sync execute: " + new String(cmd));
    	if (!started) {
            throw new Exception("Cannot execute unscheduled command before protocol start!");
        }
        scheduler.executeSync(cmd);
	}

	/**
	 * Makes a single attempt; a failure calls protocol.updateStatus and still returns normally.
	 */
	public void executeSyncOnce(byte[] cmd) throws Exception {
		log.println("Sync execute (once): " + new String(cmd));
    	if (!started) {
            throw new Exception("Cannot execute unscheduled command before protocol start!");
        }
        scheduler.executeSyncOnce(cmd);
	}

	/**
	 * Only startComm reads responseDelay and retryOnError. The Timeout and the scheduler's log
	 * were fixed when the scheduler was built, so new timeoutMs and logger values do not reach
	 * them.
	 */
	public void configure(int responseDelay, int timeoutMs, PrintStream logger, boolean retry) {
	
		this.responseDelay = responseDelay;
		this.timeoutMs = timeoutMs;
		log = logger;
		retryOnError = retry;
	}
		
	public void startComm() {

		log.println("Start comm");
		started = true;
		// Commands keep the Vector order. setCommands goes last because clearing waiting is what
		// releases the scheduler.
		byte[][] startup = new byte[startCommands.size()][];
		byte[][] scheduled = new byte[repeatCommands.size()][];
		int i = 0, j = 0;
		for (Enumeration e = startCommands.elements() ; e.hasMoreElements() ;) {
			startup[i] = (byte[])e.nextElement();
			i++;
		}
		for (Enumeration e = repeatCommands.elements() ; e.hasMoreElements() ;) {
			scheduled[j] = (byte[])e.nextElement();
			j++;
		}
		scheduler.setCommands(startup,scheduled,responseDelay,retryOnError);
	}
	
	/**
	 * The scheduler's main loop ends after its current command, and Timeout stops after its next
	 * tick. USB and NET connections only have their output stream closed.
	 */
	public void closePort() {
		started = false;
		running = false;
		log.println("Closing serial port");
		if (port != null) port.close();
		else try { output.close(); } catch (IOException e) { }
	}

    /**
     * Counts 100 ms ticks since the last reset; the scheduler reads them to bound each wait for a
     * response.
     */
    class Timeout extends Thread {
		private int elapsed = 0;
		private int limit;
		
		public Timeout(int t) {
			super();
			limit = t;
		}

		public final void reset() {
			update(true);
		}

		public final boolean isExpired() {
			if (limit == 9999) {
				return false;
			} else if (limit < elapsed) {
				return true;
			}
			return false;
		}
		/**
		 * Synchronized because reset runs on the scheduler thread while the increments run on this
		 * thread.
		 */
		private synchronized void update(boolean reset) {
			if (reset) {
				elapsed = 0;
			} else {
				elapsed++;
			}
		}
		
	    @Override
	    public void run() {
			try {
				while (running) {
					Thread.sleep(100);
					update(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Owns the queue of async commands and the single sync slot, and is the only thread that
     * writes commands to output after construction.
     */
    class Scheduler extends Thread {
    	private Vector<byte[]> queue = new Vector<byte[]>();
    	
    	private byte[][] startup;
    	private byte[][] scheduled;
    	private int interval;
    	private InputStream input;
    	private OutputStream output;
    	private boolean syncPending = false;
    	private boolean syncOnce;
    	private boolean paused = false;
		private byte[] syncCommand;
		private PrintStream log;
    	private boolean retryOnError;
    	
    	/**
    	 * Captures timeoutMs as it stands now, so the timeout limit is fixed for this scheduler's
    	 * lifetime.
    	 */
    	private Scheduler(InputStream in, OutputStream out, PrintStream logger) {
	    	super();
	    	input = in;
	    	output = out;
			log = logger;
			running = true;
			timeoutThread = new Timeout(timeoutMs);
			timeoutThread.start();
    	}

    	public final void setCommands(byte[][] start,byte[][] sched,int intv,boolean retry) {
    		startup = start;
    		scheduled = sched;
    		interval = intv;
    		retryOnError = retry;
    		waiting = false;
    	}

    	public final void queueCommand(byte[] cmd) {
    		nextQueued(cmd);
    	}

    	/**
    	 * null pops the head of the queue; anything else is appended. Popping an empty queue
    	 * throws, so callers check isEmpty first. It locks the queue, not the scheduler, which a
    	 * sync caller holds until its command is answered.
    	 */
    	private byte[] nextQueued(byte[] cmd) {

    		synchronized (queue) {
        		if (cmd == null) {
        			byte[] ret = queue.elementAt(0);
        			queue.removeElementAt(0);
        			return ret;
        		} else {
        			queue.addElement(cmd);
        		}
        		return null;
    		}
    	}
		
		/**
		 * Synchronized, so a second sync caller waits until the first one's command is done; the
		 * scheduler thread clears syncPending, and this loop polls it every 100 ms.
		 */
		public final synchronized void executeSync(byte[] cmd) throws InterruptedException {
			syncOnce = false;
			syncPending = true;
			syncCommand = cmd;
    		while (syncPending) {
    			Thread.sleep(100);
    		}
    	}

		public final synchronized void executeSyncOnce(byte[] cmd) throws InterruptedException {
			syncOnce = true;
			syncPending = true;
			syncCommand = cmd;
    		while (syncPending) {
    			Thread.sleep(100);
    		}
    	}

	    @Override
	    public void run() {

	    	try {
				int c;

		        // just a pnp test - have it dump what it can
				Thread.sleep(600);
				System.out.print("PnP String: ");
				// Bytes are masked to 7 bits and printed; reading repeats until a 600 ms pause
				// brings nothing new. Any exception here is swallowed.
				if (input.available() == 0) {
					System.out.println("n/a");
				} else {
					do {
		                for (c=0; c<input.available(); c++) {
	       	                System.out.print((char)(input.read() & 0x7F));
	               	    }
						Thread.sleep(600);
					} while(input.available() > 0);
	            }
			} catch (Exception e) { }

    		// Trace: the inner loop sleeps until setCommands clears waiting, then a single
    		// sendAndRead(null) runs, whatever its result, and both loops exit. If startComm ran
    		// during the PnP dump, no null read happens at all.
    		while (waiting) { // waiting until the protocol is full ready
    			
    			int retries = 1;
		    	while (retries != 0 && waiting) { // retry until successful
					while (waiting) { // wait until the commands are set
		    			try	{
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
		    		
		    		log.println("Executing: null");
		    		retries = sendAndRead(null);
		    		try	{  // wait a little
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
    		}

    		// Run the start-up commands...
	    	for (startIndex = 0; startIndex < startup.length; startIndex++) {
			    log.println("Executing: " + new String(startup[startIndex]));
				// Only a pass in which every command succeeds ends this loop; an empty list skips
				// it.
				if (sendAndRead(startup[startIndex]) != 0) {
					startIndex = -1; // back to the beginning
				}
	    	}

			initDone = true; // done with init process
	    	
			// Now loop until stopped running scheduled commands.
			int scheduleIndex = 0;
	    	// Order of precedence on each pass: a sync request, then idling when there is nothing
	    	// to run, then the schedule when the queue is empty, otherwise the head of the queue.
	    	while (started) { // we've been told to start...

		    	if (syncPending) {
					// given a sync job...
					log.println("Executing: " + new String(syncCommand));
			    	if (syncOnce) {
			    		if (sendAndRead(syncCommand) != 0) {
		    				protocol.updateStatus();
		    				log.println("Unscheduled sync command error, ignoring");
			    		}
			    	} else {
			    		while (sendAndRead(syncCommand) != 0) {
		    				protocol.updateStatus();
		    				log.println("Unscheduled sync command error, retrying");
			    		}
			    	}
			    	// Cleared only after the command has finished, which releases the caller
			    	// blocked in executeSync.
			    	syncPending = false;
		    	} else if (queue.isEmpty()&&scheduled.length==0) { // nothing to do
		    		try {
						Thread.sleep(100);
			    	} catch (InterruptedException e) {
			    	}
		    	} else if (queue.isEmpty()) { // nothing queued, use schedule
		    		try {
						// Example: with responseDelay 20, scheduled commands go out at least 20 ms
						// apart plus their response time.
						Thread.sleep(interval);
			    	} catch (InterruptedException e) {
			    	}
				    log.println("Executing: " + new String(scheduled[scheduleIndex]));
					// A failed scheduled command is never retried; updateStatus runs only when
					// retryOnError is set. Either way the index wraps, so with three commands it
					// runs 0, 1, 2, 0.
					if (sendAndRead(scheduled[scheduleIndex]) != 0) {
						if (retryOnError) {
    						protocol.updateStatus();
						}
	    				log.println("Scheduled command error, ignoring");
					}
					// Next please...
					scheduleIndex = ++scheduleIndex % scheduled.length;
		    	} else { // queued command - run it!
	    			pending = false;
	    			// The queue was just seen non-empty, and only this thread removes from it, so
	    			// the pop finds an element.
	    			byte[] ret = nextQueued(null);
			        log.println("Executing: " + new String(ret));
	    			while (sendAndRead(ret) != 0) {
		    			protocol.updateStatus();
	    				log.println("Unscheduled async command error, retrying");
					}
	    			pending = true;
				}
	    	}
    	}

    	/**
    	 * Sends a command and waits for a response. If the command to send is
    	 * null, we just wait for a response. Listen only till timeout.
    	 * 
    	 * Returns 0 if response listener consumes cleanly. If not, or other
    	 *         problems, returns 1
    	 */
		private int sendAndRead(byte[] cmd) {

			int response;
			
			try {
				timeoutThread.reset(); // start off from zero...
				if (cmd != null) {
					output.write(cmd);
				}
				// A new BufferedInputStream wraps input on each call. Every 20 ms the timeout is
				// checked and then parse is called again, for as long as it returns 1; any other
				// value is returned as is.
				BufferedInputStream bin = new BufferedInputStream(input);
				
				// wait for the next response and handle it, unless timeout expires...
				do {
					try	{
						Thread.sleep(20);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
					if (timeoutThread.isExpired()) {
						return 1;
					}
				} while ((response = protocol.parse(cmd,bin)) == 1);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}
	}

	/**
	 * Sends the command to the raw port and collects the reply, with no scheduler or Protocol
	 * involved.
	 */
	class Terminal {

		Terminal(){}
	    public final byte[] execute(byte[] cmd, String endChar) {

			log.println("Terminal execute: " + new String(cmd));
			try	{
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Waits one second, then writes one byte every 100 ms, so a 10-byte command takes
			// about 2 s to send.
			for (int i = 0; i < cmd.length; i++) {
				try	{
					Thread.sleep(100);
				
					try {
    					output.write(cmd[i]);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
				    
				} catch (InterruptedException e) {}
				
			}

			BufferedInputStream bin = new BufferedInputStream(input);
			// After each incomplete read, reset rewinds to the mark, so the next pass rereads the
			// whole reply so far. For example, "OK" followed by a late "\r" is read as "OK\r" and
			// matches endChar "\r". Reading more than 500 bytes past the mark can make reset
			// throw; the exception is printed and the loop goes on.
			bin.mark(500);
			long curTime = System.currentTimeMillis();
			long timeoutTime = curTime + 10000;
			while (System.currentTimeMillis() < timeoutTime) {

				// There should have been a response by now...
				try	{
					Thread.sleep(20);
				
					// read in whatever's arrived
					if (bin.available() > 0) {
		    			byte tmp[] = new byte[bin.available()];
		    			bin.read(tmp);
		    			String response = new String(tmp);
						if (response.endsWith(endChar)) {
							return tmp;
						}
						bin.reset();
						bin.mark(500);			

					}
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
	    	// No reply ending in endChar arrived within 10 s of the last byte being sent.
	    	System.out.println("Terminal timeout");
			return null;
	    }
	}

}
