package fr.seltezo.androidremotebukkit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.function.Predicate;

/**
 * Acts as the phone app: a loopback socket to the plug-in's port, speaking with the plug-in's own
 * Packet classes.
 */
public class App implements AutoCloseable {
	public final Socket socket;
	public final DataInputStream in;
	public final DataOutputStream out;
	public final String salt;

	public App() throws IOException {
		socket = new Socket("127.0.0.1", Main.port);
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		salt = Packet.readString(in);
	}

	/** Sends PacketConnect with the hex SHA-512 of password + salt and the given kernel code. */
	public App connect(String user, String password, int kernelCode) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-512").digest((password + salt).getBytes());
		send(new PacketConnect(user, Main.bytesToHex(hash), true, kernelCode));
		return this;
	}

	/** Logs in, reads the permissions and the confirmation, and starts a session with a first packet. */
	public static App session(String user, String password) throws Exception {
		App app = new App().connect(user, password, 9);
		app.next(PacketPermission.class);
		if (!app.next(PacketConnectConfirm.class).isConnected)
			throw new AssertionError("login refused for " + user);
		app.send(new PacketRequestUpdate(5));
		app.next(PacketChat.class, c -> c.mode == PacketChat.REBUILD_ALL);
		TestServer.await("session registered", () -> AndroidProfil.profils.stream().anyMatch(p -> p.username.equals(user)));
		return app;
	}

	public void send(Packet packet) throws IOException {
		packet.write(out);
		out.flush();
	}

	public Packet read() throws Exception {
		Packet packet = Packet.getPacketByID(in.readInt());
		packet.read(in);
		return packet;
	}

	/** Reads packets until one of the given type, passing over the others (pushes). */
	public <T extends Packet> T next(Class<T> type) throws Exception {
		return next(type, p -> true);
	}

	/** Reads packets until one of the given type that passes the test. */
	@SuppressWarnings("unchecked")
	public <T extends Packet> T next(Class<T> type, Predicate<T> test) throws Exception {
		while (true) {
			Packet packet = read();
			if (type.isInstance(packet) && test.test((T) packet))
				return (T) packet;
		}
	}

	/** Reads packets until the given id, whose body is left for the caller to read. */
	public void skipTo(int id) throws Exception {
		int next;
		while ((next = in.readInt()) != id)
			Packet.getPacketByID(next).read(in);
	}

	/** The next toast's text, passing over other packets. */
	public String toast() throws Exception {
		return next(PacketToast.class).message;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
