import com.galberio.VirtualUps;
import com.galberio.server.RielloServer;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Holds a VirtualUps subclass that feeds random readings.
 */
public class Cebitsnmpshow 
{
	// Simulated UPS
	static class CebitUPS extends VirtualUps
	{
		/**
		 * r.nextInt() % n keeps the sign of nextInt, so each offset lies in -(n-1)..n-1: voltages
		 * 226..234, loads 28..32, power 481..519.
		 */
		public void run()
		{
			Random r = new Random();
			while (true)
			{
				// Generate random values
				voltage1 = 230 + (r.nextInt() % 5);
				// mainVoltage mirrors phase 1 on every cycle.
				mainVoltage = voltage1 ;
				voltage2 = 230 + (r.nextInt() % 5);
				voltage3 = 230 + (r.nextInt() % 5);
				load1 = 30 + (r.nextInt() % 3);
				load2 = 30 + (r.nextInt() % 3); 
				load3 = 30 + (r.nextInt() % 3);
				power = 500 + (r.nextInt() % 20);
				// Values refresh once a second; an interrupted sleep is ignored and the loop goes
				// on.
				try { Thread.sleep(1000); }
				catch (Exception e) {}
			}
		}
		
		public final void eventOff()
		{
			// eventActive guards repeats: a second call in the same state returns before notifying
			// anyone.
			if (eventActive == false) return;
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).notifyEventOff();
			eventActive = false;
		}
		
		public final void eventOn()
		{
			if (eventActive == true) return;
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).notifyEventOn();
			eventActive = true;
		}

		/**
		 * Unlike eventOn, there is no state check, so every call notifies again.
		 */
		public final void firstFlagOn()
		{
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.setGeneralFlag(true);
				s.setFirstFlag(true);
			}
		}

		public final void firstFlagOff()
		{
			// Proceeds only while firstFlagSet is true.
			if (firstFlagSet == false) return;
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.setGeneralFlag(false);
				s.setFirstFlag(false);
			}
		}

		public final void secondFlagOn()
		{
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.setGeneralFlag(true);
				s.setSecondFlag(true);
			}
		}
			
		public final void secondFlagOff()
		{
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
			{
				RielloServer s = (RielloServer) e.nextElement();
				s.setGeneralFlag(false);
				s.setSecondFlag(false);
			}
		}
			
		/**
		 * The third flag leaves the general flag untouched, unlike the first and second.
		 */
		public final void thirdFlagOn()
		{
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).setThirdFlag(true);
		}
				
		public final void thirdFlagOff()
		{
			Enumeration e = ((Vector) null).elements();
			while (e.hasMoreElements())
				((RielloServer) e.nextElement()).setThirdFlag(false);
		}
	}
}
