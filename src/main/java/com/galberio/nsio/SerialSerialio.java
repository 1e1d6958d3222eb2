package com.galberio.nsio;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialPort;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class SerialSerialio
 * Serial comunication class via serial port, specific for Serialio interface
 *
 */
public class SerialSerialio extends Serial {

	private Scheduler scheduler;
	private SerInputStream serialioInput;
	private SerOutputStream serialioOutput;
	SerialPort serialioPort;
	Timeout timeout;


	/**
	 * Main class constructor, open port and create scheduler
	 *
	 * @exception SerialException, problem opening the serial port

	 */
	public SerialSerialio(String portName, int reqSpeed, boolean reqSpeedStrict,
			Protocol protocol, PrintStream log,
			int comDelay, int timeout, boolean rtsNormallyOn)
			throws SerialException {

		try {

			this.protocol = protocol;
			this.log = log;

			// timeoutMs is counted in 100 ms Timeout ticks, so 10 gives about one second of silence
			// before a command fails.
			this.responseDelay = comDelay;
			this.timeoutMs = timeout;
			this.retryOnError = true;

			log.println("Initializing serial (Serialio) port " + portName +"...");
			Serialio.SerialConfig configServerPort = new Serialio.SerialConfig(portName);

			configServerPort.setBitRate(reqSpeed);
			configServerPort.setDataBits(3);
			configServerPort.setStopBits(0);
			configServerPort.setParity(0);

			serialioPort = new Serialio.SerialPortLocal(configServerPort);
			serialioInput = new Serialio.SerInputStream(serialioPort);
			serialioOutput = new Serialio.SerOutputStream(serialioPort);

			// On Irix RTS is left untouched and only a console warning is printed; everywhere else
			// RTS is set as rtsNormallyOn says at open.
			if (com.galberio.util.OsType.isIrix())
				System.out.println("New Serial I/O: ATTENZIONE! Sgi non supporta l'RTS!");
			else
				serialioPort.setRTS(rtsNormallyOn);
			log.println("serial init ok");

			// timeoutMs must already be set here, because the Scheduler constructor copies it into
			// the Timeout watchdog it starts. The scheduler thread then idles until setSchedule
			// clears waiting.
			scheduler = new Scheduler(serialioInput, serialioOutput, log);
			scheduler.start();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SerialException("Can't open port " + portName);
		}

	}


	/**
	 * Set serial port's RTS signal
	 *
	 * @param high true: set RTS high
	 * 		false: set RTS low

	 */
	@Override
	public final void setRts(boolean high) {

		try {
			serialioPort.setRTS(high);
		} catch (java.io.IOException e) {
			return;
		}
	}


	/**
	 * Set serial port's DTR signal
	 *
	 * @param high true: set DTR high
	 * 		false: set DTR low

	 */
	@Override
	public final void setDtr(boolean high) {

		try {
			serialioPort.setDTR(high);
		} catch (java.io.IOException e) {
			return;
		}
	}


	/**
	 * Execute a unique command, asynchronously, when the port is not busy
	 * command is queued and then executed by scheduler
	 *
	 * @param command byte array containing the command to execute

	 */
	@Override
	public final void executeAsync(byte[] command) throws Exception {

		log.println("Async execute: " + new String(command));
		if (!started) {
			throw new Exception("Cannot execute unscheduled command before protocol start!");
		}

		scheduler.enqueue(command);
	}


	/**
	 * Execute a unique command, synchronously, with priority over scheduled commands
	 * command is handed to the scheduler, return after it is executed
	 *
	 * @param command byte array containing the command to execute

	 */
	@Override
	public final void executeSync(byte[] command) throws Exception {

		log.println("Sync execute: " + new String(command));
		if (!started) {
			throw new Exception("Cannot execute unscheduled command before protocol start!");
		}

		scheduler.executeSync(command);
	}


	/**
	 * Execute a unique command, synchronously, with priority over scheduled commands
	 * command isn't retried if fail
	 * command is handed to the scheduler, return after it is executed
	 *
	 * @param command byte array containing the command to execute

	 */
	@Override
	public final void executeSyncOnce(byte[] command) throws Exception {

		log.println("Sync execute (once): " + new String(command));
		if (!started) {
			throw new Exception("Cannot execute unscheduled command before protocol start!");
		}

		scheduler.executeSyncOnce(command);
	}

	/**
	 * Reconfigure serial communication parameters
	 *
	 * @param comDelay, pause in milliseconds before each response poll
	 * @param timeout, inactivity timeout in 100 ms ticks
	 * @param log, debug output PrintStream object
	 * @param retryOnError, true to retry commands on error, false otherwise

	 */
	@Override
	public final void configure(int comDelay, int timeout, PrintStream log,
			boolean retryOnError) {

		this.responseDelay = comDelay;
		// The running Timeout copied timeoutMs when the Scheduler was built, so this assignment
		// does not change its limit.
		this.timeoutMs = timeout;
		this.log = log;
		this.retryOnError = retryOnError;

	}


	/**
	 * Starts serial communication: transfers list of start commands and schedule to serial object

	 */
	@Override
	public final void startComm() {

		log.println("Start comm") ;
		// Set before the schedule is handed over so execute calls made from now on are accepted.
		started = true;

		// transfer start commands list
		byte[][] startCommandsArray = new byte[startCommands.size()][];
		// The scheduler gets arrays built from the Vectors at this moment; later additions to
		// startCommands or repeatCommands are not seen. The arrays hold the same byte[] objects,
		// not copies.
		Enumeration<byte[]> e = startCommands.elements();
		int i = 0;
		while (e.hasMoreElements())
			startCommandsArray[i++] = e.nextElement();

		// transfer scheduled commands list
		byte[][] scheduledCommandsArray = new byte[repeatCommands.size()][];
		e = repeatCommands.elements();
		i = 0;
		while (e.hasMoreElements())
			scheduledCommandsArray[i++] = e.nextElement();
		// setSchedule clears waiting, which releases the scheduler thread into its startup
		// sequence.
		scheduler.setSchedule(startCommandsArray, scheduledCommandsArray, responseDelay, retryOnError);

	}


	/**
	 * Closes serial communication
	 *
	 * @conditions comm started

	 */
	@Override
	public final void closePort() {

		// Clearing started ends the scheduler loop after its current command; clearing running
		// stops the Timeout thread after its next tick.
		started = false;
		running = false;
		log.println("Closing serial port");
		try {
			serialioPort.close();
		} catch (java.io.IOException e) {
			return;
		}

	}


	/**
	 * 
	 * Nested class Scheduler, single command queue and transmitter scheduler 
	 */
	class Scheduler extends Thread {

		private byte[][] startupCommands, scheduledCommands;
		private byte[] syncCommand;
		private Vector<byte[]> asyncQueue = new Vector<byte[]>();
		private int responseDelay;
		private InputStream input;
		private SerialSerialio owner;
		private PrintStream log;
		private boolean syncPending = false, syncOnce, asyncBusy = false, resetOnError;


		/**
		 * Nested class Scheduler constructor
		 * Set class's private data, then start Timeout thread

		 */
		Scheduler(SerInputStream input, SerOutputStream output, PrintStream log) {

			owner = SerialSerialio.this;
			this.input = input;
			this.log = log;

			// start timeout watchdog
			running = true;
			// running must be true before the watchdog starts, otherwise its loop would exit at
			// once.
			timeout = new Timeout(timeoutMs);
			timeout.start();
		}


		/**
		 * Set scheduler parameters
		 *
		 * @param startupCommands, array of bytes containing startup commands
		 * @param scheduledCommands, array of bytes containing scheduled commands
		 * @param responseDelay, time to wait for response in milliseconds
		 * @param resetOnError, true if must reset comunication when error, false if ignore

		 */
		public final void setSchedule(byte[][] startupCommands, byte[][] scheduledCommands,
				int responseDelay, boolean resetOnError) {

			this.startupCommands = startupCommands;
			this.scheduledCommands = scheduledCommands;
			this.responseDelay = responseDelay;
			this.resetOnError = resetOnError;
			// Cleared last, so the scheduler thread leaves its wait only after the command arrays
			// and settings are assigned.
			owner.waiting = false;

		}


		/**
		 * Add new instantly-executed command to queue
		 *
		 * @param newCommand, array of bytes with new command

		 */
		public final void enqueue(byte[] newCommand) {
			exchangeQueue(newCommand);
		}


		/**
		 * Atomic get and put commands from queue
		 *
		 * @param newCommand, command to add to queue, null to take the first queued command
		 *
		 * @return command taken from queue, null when a command was added
		 */
		private byte[] exchangeQueue(byte[] newCommand) {

			byte[] command = null;

			// Taking from an empty queue throws from elementAt(0); run only takes after checking
			// that the queue is not empty. The queue is locked, not the Scheduler monitor that
			// executeSync holds while it waits.
			synchronized (asyncQueue) {
				if (newCommand == null) {
					command = asyncQueue.elementAt(0);
					asyncQueue.removeElementAt(0);
				} else
					asyncQueue.addElement(newCommand);
			}

			return command;
		}


		/**
		 * Request priority execution of command, return after command is executed
		 *
		 * @param newCommand, command to send

		 */
		public final synchronized void executeSync(byte[] newCommand) throws InterruptedException {

			// This method holds the Scheduler monitor while it polls, and sleep does not release
			// it. Only one sync request is active at a time; enqueue takes the queue's own lock.
			syncOnce = false;
			syncPending = true;
			syncCommand = newCommand;

			// Returns only after run clears syncPending. With retries on, this can wait
			// indefinitely if the command keeps failing.
			while (syncPending)
				sleep(100);
		}


		/**
		 * Request priority execution of command, don't retry if fail
		 * Return after command is executed
		 *
		 * @param newCommand, command to send

		 */
		public final synchronized void executeSyncOnce(byte[] newCommand) throws InterruptedException {

			syncOnce = true;
			syncPending = true;
			syncCommand = newCommand;

			while (syncPending)
				sleep(100);

		}


		/**
		 * Loop sending scheduled and async commands until communication is stopped
		 * Handle priority request and wait for pending sync command completion
		 * operate asynchronously and notify sync completion

		 */
		@Override
		public void run() {

			SerialSerialio owner = SerialSerialio.this;

			// debug: prova lettura carattere PnP
			try {
				// Gives the device 600 ms after opening, then echoes any waiting bytes to the
				// console, masked to 7 bits. Errors here are ignored.
				sleep(600);
				System.out.print("PnP String: ");
				if (input.available() == 0)
					System.out.println("n/a");
				else
					do {
						for (int i=0; i<input.available(); i++)
						System.out.print((char) (input.read() & 0x7F));

						sleep(600);

					} while (input.available() > 0);

			} catch (Exception e) {}


			// step 0 - until the schedule is set
			while (owner.waiting) {
				int error = 1;

				// retry until the command succeeds
				while (error != 0 && owner.waiting) {

					// wait while the schedule is not set
					while (owner.waiting)
						try {
							sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}

					// send empty command
					log.println("Executing: null");
					error = sendCommand(null);

					try {
						sleep(100);
					} catch (Exception e) { e.printStackTrace(); }

				} // while error conn
			} // while waiting


			// step 1 - initial transmission sequence
			owner.startIndex = 0;
			// A failing startup command sets the index to -1, and the increment makes it 0, so the
			// whole sequence restarts from the first command. Step 2 begins only after every
			// startup command has succeeded in one pass.
			while (owner.startIndex < startupCommands.length) {

				log.println("Executing: " + new String(startupCommands[owner.startIndex]));

				if (sendCommand(startupCommands[owner.startIndex]) != 0) {
					owner.startIndex = -1; // restart if error
				}

				owner.startIndex++;

			}
			owner.initDone = true;


			// step 2 - infinite cyclic transmission (break only on stop communication)
			int cycleIndex = 0;
			while (owner.started) {
			    System.gc();
				// A sync request goes ahead of queued and scheduled commands, but is only picked
				// up between commands, never during one.
				if (syncPending) {   // sync has priority
					log.println("Executing: " + new String(syncCommand));

					if (syncOnce) {		//  single execution
						if (sendCommand(syncCommand) != 0) {
							owner.protocol.updateStatus();
							log.println("Unscheduled sync command error, ignoring");
						}
					} else {			// execute until execute ok
						// Retried with no limit, calling updateStatus after each failure.
						while (sendCommand(syncCommand) != 0) {
							owner.protocol.updateStatus();
							log.println("Unscheduled sync command error, retrying");
						}
					}
					// Releases the caller waiting in executeSync or executeSyncOnce.
					syncPending = false;

				} else if (asyncQueue.isEmpty() && (scheduledCommands.length == 0)) {

					// buffer and schedule list empty, sleep before retest
					try { sleep(100); } catch (InterruptedException e) {  }

				} else {   // select command from buffer and schedule list

					// Queued commands always go first; a scheduled command is sent only when the
					// async queue is empty.
					if (asyncQueue.isEmpty()) {

						// get one command from scheduled list
						log.println("Executing: " + new String(scheduledCommands[cycleIndex]));
						if (sendCommand(scheduledCommands[cycleIndex]) != 0) {
							if (resetOnError)
								owner.protocol.updateStatus();
							log.println("Scheduled command error, ignoring");
						}
						// Round robin: with 3 scheduled commands the order is 0, 1, 2, 0, ... A
						// failed scheduled command is not retried.
						cycleIndex = (cycleIndex + 1) % scheduledCommands.length;

					} else {
						// owner.pending is false while a queued command is being sent and true
						// after it succeeds.
						owner.pending = false;

						//  get one command from buffer
						byte[] command = exchangeQueue(null);
						log.println("Executing: " + new String(command));
						while (sendCommand(command) != 0) {
							owner.protocol.updateStatus();
							log.println("Unscheduled async command error, retrying");
						}
						owner.pending = true;

					}
				}  // if input buffer 

			} // while started

		}


		/**
		 * Send single command, wait for answer and notify parse method
		 *
		 * @param command, array of bytes with command to send
		 *
		 * @return error, driver code indicating NAK or successful execution

		 */
		private int sendCommand(byte[] command) {

			int error;

			try {
				// write command
				owner.timeout.reset();
				// A null command sends nothing and only waits for and parses incoming data.
				if (command != null)
					owner.serialioPort.putString(new String(command, "ISO-8859-1"));

				// waiting for response
				BufferedInputStream stream = new BufferedInputStream(input);

				// Polls every responseDelay ms. parse returning 1 means the response is
				// incomplete, so it keeps reading until parse returns another code or the watchdog
				// expires. A timeout or exception also gives 1.
				do {
					try {
						sleep(responseDelay);
					} catch (Exception e) { e.printStackTrace(); }

					if (owner.timeout.isExpired())
						return 1;

				} while ((error = owner.protocol.parse(command, stream)) == 1);

			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}

			return error;
		}
	}

	/**
	 * 
	 * Nested class Timeout, timeout thread
	 */
	class Timeout extends Thread {

		/**
		 * elapsed counts 100 ms ticks since the last reset.
		 */
		private int elapsed = 0, limit;
		private SerialSerialio owner;


		/**
		 * Nested class Timeout constructor
		 * Set persistent private class data

		 */
		public Timeout(int limit) {
			owner = SerialSerialio.this;
			this.limit = limit;
		}


		/**
		 * Reset inactivity counter

		 */
		public final void reset() {
			updateCounter(true);
		}


		/**
		 * Check state of activity counter
		 *
		 * @return state, true if the inactivity limit is exceeded, false otherwise

		 */
		public final boolean isExpired() {

			// A limit of 9999 disables the timeout.
			if (limit == 9999) 
				return false;

			// Strictly greater: with limit 10 it expires on the 11th tick, about 1.0 to 1.1 s
			// after a reset, depending on tick phase.
			if (limit < elapsed)
				return true;
			return false;
		}


		/**
		 * Count ticks of thread activity
		 *
		 * @param reset, true to reset activity counter

		 */
		private synchronized void updateCounter(boolean reset) {
			// Synchronized so a reset from the scheduler thread and the increment from this thread
			// cannot interleave.
			if (reset)
				elapsed = 0;
			else
				elapsed++;
		}


		/**
		 * While RUNNING thread
		 * Sleep for timer tick, update inactivity counter

		 */
		@Override
		public void run() {

			try {

				// Exits once closePort clears running.
				while (owner.running) {
					sleep(100);
					updateCounter(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
