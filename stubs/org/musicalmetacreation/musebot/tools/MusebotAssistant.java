/*
 * Stand-in for the musebot toolkit's MusebotAssistant, which no registry serves: listens for the
 * conductor's OSC messages over UDP and hands them to a Responder. The port is the system
 * property musebot.port, 7475 when it is unset.
 */
package org.musicalmetacreation.musebot.tools;

import java.io.IOException;
import java.net.SocketAddress;

import de.sciss.net.OSCChannel;
import de.sciss.net.OSCListener;
import de.sciss.net.OSCMessage;
import de.sciss.net.OSCReceiver;

public class MusebotAssistant implements OSCListener {

	public static interface Responder {
		void incoming(OSCMessage msg);

		void time(float tempo, int tickCount);

		void gain(float level, float time);

		void kill();
	}

	private final OSCReceiver receiver;
	private volatile Responder responder;

	public MusebotAssistant() throws IOException {
		receiver = OSCReceiver.newUsing(OSCChannel.UDP, Integer.getInteger("musebot.port", 7475), false);
		receiver.addOSCListener(this);
		receiver.startListening();
	}

	public void respondWith(Responder r) {
		responder = r;
	}

	@Override
	public void messageReceived(OSCMessage msg, SocketAddress sender, long time) {
		Responder r = responder;
		if (r == null) {
			return;
		}
		switch (msg.getName()) {
		case "/mc/time":
			r.time(number(msg, 0).floatValue(), number(msg, 1).intValue());
			break;
		case "/mc/gain":
			r.gain(number(msg, 0).floatValue(), number(msg, 1).floatValue());
			break;
		case "/mc/kill":
			r.kill();
			break;
		default:
			r.incoming(msg);
		}
	}

	private static Number number(OSCMessage msg, int i) {
		return (Number) msg.getArg(i);
	}
}
