/*
 * Simulates a UPS and serves it through an SNMP agent for a demonstration. main links the two both
 * ways: the agent reads values from the UPS, and the UPS keeps the agent in its server list so it
 * can notify it of events. It then starts the agent and a thread that refreshes the readings every
 * second, and turns console lines into on-battery toggles. Each event method walks the registered
 * servers and calls the matching notification on each one. The eventActive and firstFlagSet flags
 * stop a repeated call from notifying twice.
 */
import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpServer;
import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Random;

public class Cebitsnmpshow 
{
	/**
	 * Runs the simulated UPS and an SNMP agent that serves it. Arguments: the agent's UDP port
	 * (161 if none), the address of a manager to send the traps to and its trap port (162 if none).
	 * Each line typed on the console starts or ends the on-battery event.
	 */
	public static void main(String[] args) throws Exception
	{
		CebitUPS ups = new CebitUPS();
		SnmpServer agent = new SnmpServer(args.length > 0 ? Integer.parseInt(args[0]) : 161);
		agent.setUps(ups);
		// The agent must be in the server list before any event is toggled, or it receives no
		// notifications.
		ups.addServer(agent);
		if (args.length > 1)
			agent.addManager(new Peer("", InetAddress.getByName(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 162));
		agent.start();
		new Thread(ups).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// readLine returns null at end of input, which ends this loop, but the started UPS thread
		// keeps running.
		while (in.readLine() != null)
			if (ups.eventActive) ups.eventOff(); else ups.eventOn();
	}

	// Simulated UPS
	static class CebitUPS extends VirtualUps
	{
		public void run()
		{
			// nextInt may return a negative number, so x % 5 ranges from -4 to 4. Voltages
			// therefore fall in 226..234, loads in 28..32 and power in 481..519.
			Random r = new Random();
			while (true)
			{
				// Generate random values
				voltage1 = 230 + (r.nextInt() % 5);
				mainVoltage = voltage1 ;
				voltage2 = 230 + (r.nextInt() % 5);
				voltage3 = 230 + (r.nextInt() % 5);
				load1 = 30 + (r.nextInt() % 3);
				load2 = 30 + (r.nextInt() % 3); 
				load3 = 30 + (r.nextInt() % 3);
				power = 500 + (r.nextInt() % 20);
				try { Thread.sleep(1000); }
				catch (Exception e) {}
			}
		}
		
		public final void eventOff()
		{
			if (eventActive == false) return;
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).offBattery();
			eventActive = false;
		}
		
		public final void eventOn()
		{
			if (eventActive == true) return;
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).onBattery();
			eventActive = true;
		}

		/**
		 * Unlike firstFlagOff, this has no guard, so calling it twice notifies the servers twice.
		 */
		public final void firstFlagOn()
		{
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.generalFault(true);
				s.batteryDepleted(true);
			}
			firstFlagSet = true;
		}

		public final void firstFlagOff()
		{
			if (firstFlagSet == false) return;
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.generalFault(false);
				s.batteryDepleted(false);
			}
			firstFlagSet = false;
		}

		/**
		 * The second and third flag methods keep no state and notify the servers on every call.
		 */
		public final void secondFlagOn()
		{
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.generalFault(true);
				s.outputOverload(true);
			}
		}
			
		public final void secondFlagOff()
		{
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.generalFault(false);
				s.outputOverload(false);
			}
		}
			
		public final void thirdFlagOn()
		{
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).onBypass(true);
		}
				
		public final void thirdFlagOff()
		{
			Enumeration e = servers.elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).onBypass(false);
		}
	}
}
