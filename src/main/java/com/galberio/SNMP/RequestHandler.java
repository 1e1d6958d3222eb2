package com.galberio.SNMP;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the asynchronous requests of a {@link Session} one after the other on
 * its own thread, with the retries of the peer's timeouts, and hands each
 * outcome to the session's handlers.
 */
class RequestHandler {

	final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Session session;
	private final Peer peer;
	private final AtomicInteger pending = new AtomicInteger();

	RequestHandler(Session session, Peer peer) {
		this.session = session;
		this.peer = peer;
	}

	final void submit(final SnmpMessage message) {
		pending.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				process(message);
			}
		});
	}

	/** Drops the queued requests; the one being sent ends in its answer or its timeout. */
	final void shutdown() {
		executor.shutdown();
	}

	private void process(SnmpMessage message) {
		if (executor.isShutdown()) {
			return;
		}
		SnmpMessage reply = null;
		byte[] data = message.encode().toByteArray();
		for (int i = 0; reply == null && i < peer.timeouts.length; i++) {
			try {
				session.preparePacket(data);
				session.send();
				reply = session.receive(peer.timeouts[i], message.pdu.requestId);
			} catch (IOException e) {
			} catch (SnmpDecodeException e) {
			}
		}
		try {
			for (SnmpRespHandler handler : session.handlers) {
				if (reply == null) {
					handler.handleTimeout(message, peer.address);
				} else if (reply.pdu.errorStatus == 0) {
					handler.handleResponse(reply, peer);
				} else {
					handler.handleError(reply.pdu.errorStatus, reply.pdu.errorIndex, peer.address);
				}
			}
		} finally {
			int left = pending.decrementAndGet();
			session.notifyIdleInterval(left);
			if (left == 0) {
				session.notifyIdleTick();
			}
		}
	}
}
