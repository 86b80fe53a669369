package jp.co.ixverex.pfv;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pfvhost.PfvHostServer;

/** Waking a PC through the PFV host server's stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {
	private PfvHostServer host;
	private Packet packet;

	@Before
	public void startHost() throws Exception {
		host = new PfvHostServer(0);
		host.start();
		packet = new Packet("127.0.0.1", host.getPort());
	}

	@After
	public void stopHost() throws Exception {
		packet.close();
		host.close();
	}

	@Test
	public void runWakesAShutDownPc() {
		host.setState("001122334455", PfvHostServer.SHUTDOWN);
		assertEquals(Packet.pvHostInfo.OK_SHUTDOWN, packet.getHostInfo("001122334455"));
		assertEquals(0, packet.run("001122334455", 30));
		assertEquals(Packet.pvMagicPacketRecv.RUNNING, packet.sendMagicPacketRequest("001122334455"));
	}

	@Test
	public void unknownOrMalformedMacIsRefused() {
		assertEquals(Packet.pvHostInfo.MACERR, packet.getHostInfo("AABBCCDDEEFF"));
		assertEquals(Packet.pvMagicPacketRecv.NG_MAC, packet.sendMagicPacketRequest("AABBCCDDEEFF"));
		assertEquals(Packet.pvHostInfo.NG, packet.getHostInfo("0011"));
		assertEquals(Packet.pvMagicPacketRecv.NG, packet.sendMagicPacketRequest("0011223344556677"));
	}

	@Test
	public void noHostServerIsNgConnect() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		assertEquals(Packet.pvHostInfo.NG_CONNECT, new Packet("127.0.0.1", port).getHostInfo("001122334455"));
	}
}
