/*
 * A variant of Serial that repeats its constructor, public methods, Scheduler and Timeout, but
 * hands the protocol a Buffer98 instead of a BufferedInputStream. Buffer98 copies every byte the
 * source reports available into a character buffer, and the parser reads, marks, resets and skips
 * within it. read(byte[],...) drops the characters it has consumed. The flow is otherwise
 * Serial's: open the streams, start the scheduler, hand over the command lists in startComm, run
 * the start-up list, then serve sync, queued and scheduled commands until closePort.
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

public class Serial98 extends Serial {
	
	/**
	 * Hides Serial's private scheduler. The implicit super() is Serial's empty constructor, so
	 * only this one is ever created, and every method that uses a scheduler is overridden here.
	 */
	private Scheduler scheduler;
	/**
	 * Hides Serial's timeoutThread; this class's Scheduler and Timeout read and write this field.
	 */
	Timeout timeoutThread;

    /**
    * Initialization Constructor.
    */
    public Serial98 (String port, int baud, int dataBits, int stopBit, int parity, boolean rtsIntensive,
            Protocol protoParser, PrintStream logger, int responseDelay, int timeoutMs, boolean retry) throws SerialException {
    	// Same port choice as Serial. Here a failure is rethrown as SerialException without
    	// printing the stack trace first.
    	try {
            protocol = protoParser;
        	log = logger;
        	this.responseDelay = responseDelay;
        	this.timeoutMs = timeoutMs;
        	retryOnError = retry;
        	log.println("Initializing serial (98) port " + port + "...");
            if (port.equals("USB")) {
                USBConnector con = new USBConnector();
    			input = con.getInput();
    			output = con.getOutput();
            } else if (port.startsWith("NET")) {
                NETConnector con = new NETConnector(port.substring(4, port.length()));
                input = con.getInput();
                output = con.getOutput();
			} else {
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
    		scheduler = new Scheduler(input,output,log);
    		scheduler.start();
        } catch (Exception e) {
            throw new SerialException("Can't open port " + port);
        }
    }

    /**
     * Declared final, so subclasses keep this behaviour. With no javax.comm port, the call does
     * nothing.
     */
    @Override
    public final void setRts(boolean on) {
		if (port != null) port.setRTS(on);
	}

    @Override
    public final void setDtr(boolean on) {
		if (port != null) port.setDTR(on);
	}
	
	@Override
	public final void executeAsync(byte[] cmd) throws Exception {
		log.println("Async execute: " + new String(cmd));
    	if (!started) {
            throw new Exception("Cannot execute unscheduled command before protocol start!");
        }
        scheduler.queueCommand(cmd);
	}

	@Override
	public final void executeSync(byte[] cmd) throws Exception {
		log.println("Sync execute: " + new String(cmd));
    	if (!started) {
            throw new Exception("Cannot execute unscheduled command before protocol start!");
        }
        scheduler.executeSync(cmd);
	}

	@Override
	public final void executeSyncOnce(byte[] cmd) throws Exception {
		log.println("Sync execute (once): " + new String(cmd));
    	if (!started) {
            throw new Exception("Cannot execute unscheduled command before protocol start!");
        }
        scheduler.executeSyncOnce(cmd);
	}

	@Override
	public final void configure(int responseDelay, int timeoutMs, PrintStream logger, boolean retry) {
	
		this.responseDelay = responseDelay;
		this.timeoutMs = timeoutMs;
		log = logger;
		retryOnError = retry;
	}
		
	@Override
	public final void startComm() {

		log.println("Start comm");
		started = true;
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
		// Called last, because clearing waiting inside setCommands is what lets the scheduler
		// leave its idle loop.
		scheduler.setCommands(startup,scheduled,responseDelay,retryOnError);
	}
	
	@Override
	public final void closePort() {
		started = false;
		running = false;
		log.println("Closing serial port");
		if (port != null) port.close();
		else try { output.close(); } catch (IOException e) { }
	}

    /**
     * Same state machine as Serial's scheduler; only sendAndRead differs, wrapping input in a
     * Buffer98.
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
	
    	Scheduler(InputStream in, OutputStream out, PrintStream logger) {
	    	super();
	    	input = in;
	    	output = out;
			log = logger;
			running = true;
			// Assigns Serial98's own timeoutThread, which is the one sendAndRead here resets and
			// polls.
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
    	 * Locks the queue, not the scheduler, which a sync caller holds until its command is
    	 * answered.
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
		 * Serializes sync callers on this scheduler and polls every 100 ms until the scheduler
		 * thread clears syncPending.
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

    		// As in Serial: at most one sendAndRead(null) after setCommands, and its result does
    		// not keep the loop going.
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
				// Setting -1 makes the increment restart at 0, so initDone is only reached after
				// an unbroken successful pass.
				if (sendAndRead(startup[startIndex]) != 0) {
					startIndex = -1; // back to the beginning
				}
	    	}

			initDone = true; // done with init process
	    	
			// Now loop until stopped running scheduled commands.
			int scheduleIndex = 0;
	    	while (started) { // we've been told to start...

		    	// A sync request takes precedence over both the queue and the schedule.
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
			    	syncPending = false;
		    	} else if (queue.isEmpty()&&scheduled.length==0) { // nothing to do
		    		try {
						Thread.sleep(100);
			    	} catch (InterruptedException e) {
			    	}
		    	} else if (queue.isEmpty()) { // nothing queued, use schedule
		    		try {
						Thread.sleep(interval);
			    	} catch (InterruptedException e) {
			    	}
				    log.println("Executing: " + new String(scheduled[scheduleIndex]));
					// Scheduled failures are not retried, and the index still advances and wraps
					// around.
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
	    			// Safe to pop: the queue was just checked non-empty, and this thread is the
	    			// only one that removes from it.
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
				// A fresh Buffer98 is created per call, so characters fetched but left unconsumed
				// while handling one command are not visible to the next.
				Buffer98 buff = new Buffer98(input);
				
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
				} while ((response = protocol.parse(cmd,buff)) == 1);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}
	}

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
			// 9999 disables expiry; otherwise a limit of 50 expires on the 51st 100 ms tick after
			// a reset.
			if (limit == 9999) {
				return false;
			} else if (limit < elapsed) {
				return true;
			}
			return false;
		}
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
     * Keeps every byte fetched from the source in a StringBuffer. pos is the read position and
     * markpos the saved position.
     */
    class Buffer98 extends BufferedInputStream {
    	/**
    	 * Holds one char per byte, sign-extended: the byte -56 is stored as char 0xFFC8, and read
    	 * masks it back to 200.
    	 */
    	private StringBuffer buffer = new StringBuffer();
	    private int pos;
	    private int markpos;
	    private InputStream source;
	    
	    public Buffer98(InputStream source) {
	    	super(source);
	    	this.source = source;
	    }

	    @Override
	    public void reset() {
	    	// Returns to the mark and then sets the mark to 0, so a second reset without a new
	    	// mark goes back to the buffer start.
	    	pos = markpos;
	    	markpos = 0;
	    }

	    @Override
	    public void mark(int readlimit) {
	    	// readlimit is ignored; the mark stays valid however far reading goes.
	    	markpos = pos;
	    }

	    @Override
	    public int available() throws IOException {
	    	// Pulls in whatever the source has right now before counting from pos, so it never
	    	// blocks.
	    	fill();
	    	return (buffer.length()-pos);
	    }

	    @Override
	    public int read() throws IOException {
	    	fill();
	    	// With nothing buffered, this throws StringIndexOutOfBoundsException rather than
	    	// blocking. sendAndRead turns that into a result of 1. The mask undoes the sign
	    	// extension done in fill, giving 0 to 255.
	    	return buffer.charAt(pos++) & 0xFF;
	    }

	    @Override
	    public int read(byte[] b, int off, int len) {
	    	// The chars before pos and the chars returned here are removed from the buffer.
	    	char[] dest = new char[len];
	    	// Example: buffer "ABCDE" with pos 1 and len 2 yields "BC" and leaves "DE" with pos 0.
	    	buffer.getChars(pos, pos+len, dest, 0);
	    	buffer = new StringBuffer(buffer.substring(pos+len));
	    	pos = 0;
	    	for (int i=0;i<len;i++) {
	    		b[off+i] = (byte)dest[i];
	    	}
	    	return len;
	    }

	    @Override
	    public long skip(long n) {
	    	// Moves pos forward by n without touching the source, and always reports n as skipped.
	    	pos += n;
	    	return n;
	    }

	    private void fill() throws IOException {
	    	// Reads only as many bytes as the source reports available and appends them to the end
	    	// of the buffer.
	    	if (source.available() > 0) {
	    		byte[]tmp = new byte[source.available()];
	    		source.read(tmp);
	    		for (int i=0;i<tmp.length;i++) {
	    			buffer.append((char)tmp[i]);
	    		}
	    	}
	    }	    
    }
}
