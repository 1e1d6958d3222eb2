package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

/**
 * Class Terminal
 * Extends Protocol for operate terminal emulator
 *
 */
public class Terminal extends Protocol {

	/**
	 * Terminal class constructor, open serial port as terminal device
	 *
	 * @param port, serial port name string
	 * @param speed, serial port speed in baudrate
	 * @param bits, size of serial port data section, in bits
	 * @param stopBit, stop bit serial port parameter
	 * @param parity, parity bit serial port parameter
	 * @param log, OutputStream for log file

	 */
	public Terminal(String port, int speed, int bits, int stopBit, int parity,
			PrintStream log) {

		try {

			// set device parameters
			serial = new Serial(port, speed, bits, stopBit, parity, false, 
					this, log, 20, 1, false);

			// Debug output goes to standard output rather than the log passed in, and retry on
			// error is turned off.
			serial.configure(20, 1, System.out, false);

			// dummy status and error manager
			commStatus = new CommStatus() {

				// communication errors managers
				@Override
				public final void onTimeout() {
					System.out.println("Communication lost!");
				}

				@Override
				public final void onResponse() {
					System.out.println("Communication resumed!");
				}

				// main status events
				@Override
				public final void onConnect()	{}
				@Override
				public final void onDisconnect(){}
				@Override
				public final void onError() 	{}
				@Override
				public final void onReset()		{}
				@Override
				public final void onSync()		{}
				@Override
				public final void onReady()		{}
				@Override
				public final void onStart()		{}
				@Override
				public final void onStop()		{}
			};

			// text messager (only println)
			messager = new Messager() {

				@Override
				public final void showMessage(String message) {
					System.out.println(message);
				}
			};


			// Exceptions are only printed, so a Terminal can exist without a working port.
			serial.startComm();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Parse data arrived from serial port, called by scheduler
	 * Discard sending commands, print received data
	 *
	 * @param command, array of bytes with sent command
	 * @param input, InputStream from serial port containig data for read
	 *
	 * @return 1 if no data is available yet, 0 otherwise

	 */
	@Override
	public final int parse(byte[] command, BufferedInputStream input) {

		int error = 0;

		try {

		// parse input stream buffer and get response code
		if (input.available() == 0)
			return 1;

		// Reads only what is buffered at this moment and decodes it with the platform default
		// charset. An exception is printed and still reported as success.
		byte[] inBuffer = new byte[input.available()];
		input.read(inBuffer);

		messager.showMessage(new String(inBuffer));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return error;
	}
	
	
	/**
	 * Send the data as a priority command, return after it is executed
	 * 
	 * @param data, array of bytes with data to send
	 */
	public final void sendBytes(byte[] data) throws Exception {
		// Blocks until the data has been sent and answered. The serial layer throws if
		// communication has not been started.
		serial.executeSync(data);
	}
}
