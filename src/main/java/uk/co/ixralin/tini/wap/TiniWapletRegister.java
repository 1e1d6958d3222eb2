package uk.co.ixralin.tini.wap;

import com.galberio.VirtualUps;

import uk.co.ixralin.tini.wap.waplet.AlarmsWaplet;
import uk.co.ixralin.tini.wap.waplet.GeneralWaplet;
import uk.co.ixralin.tini.wap.waplet.MainWaplet;
import uk.co.ixralin.tini.wap.waplet.MeasuresWaplet;
import uk.co.ixralin.tini.wap.waplet.SnmpListWaplet2;
import uk.co.ixralin.tini.wap.waplet.SnmpWaplet;
import uk.co.ixralin.tini.wap.waplet.StatusWaplet;

/**
 * A class that registers all the waplets associated with the UPS class.
 * @see TiniWaplet
 * 
 * Note: This class simply registers the waplets for the UPS class. If you 
 * are writting your own waplets and this class does not work with your class
 * then you will have to create a class which is similar to this.
 */
public final class TiniWapletRegister {
	public static void register(WAPServer server, VirtualUps ups, int mode) {
		
		if (mode == 0) {
			server.registerWaplet("index.wmlc",		new MainWaplet(ups));
			server.registerWaplet("general",		new GeneralWaplet(ups));
			server.registerWaplet("measures", 		new MeasuresWaplet(ups));
			server.registerWaplet("status",			new StatusWaplet(ups));
			server.registerWaplet("alarms",			new AlarmsWaplet(ups));
		} else {
			server.registerWaplet("index.wmlc", new SnmpListWaplet2());
			server.registerWaplet("snmp",			new SnmpWaplet());
		}
	}
}
