package test;

import com.galberio.SNMP.Peer;
import com.galberio.SNMP.SnmpMessage;
import com.galberio.SNMP.SnmpRespHandler;

import java.net.InetAddress;

class IRMSTest$8
	implements SnmpRespHandler
{
	IRMSTest$8(IRMSTest test)
	{

		super();
	}

	@Override
	public final void handleResponse(SnmpMessage message, Peer peer)
	{
		System.out.println(message.pdu.varBinds.elementAt(0).name.value);
		System.out.println(message.pdu.varBinds.elementAt(0).value.value);
	}

	@Override
	public final void handleTimeout(SnmpMessage message, InetAddress address)
	{
	}

	@Override
	public final void reset()
	{
	}

	@Override
	public final void handleError(int status, int index, InetAddress address)
	{
	}
}
