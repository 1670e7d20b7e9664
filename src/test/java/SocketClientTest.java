/*
 * Tests a Swing socket client by running its main on another thread, answering its input dialogs
 * from the test thread, then driving the window's fields and button on the event thread. A local
 * server on a free port records each line it gets and replies with its length and reversed text,
 * so the replies can be checked. A security manager turns System.exit into a recorded status, and
 * after each test the manager is removed and all windows are disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class SocketClientTest
{
	/**
	 * Stays null unless an exit was stopped.
	 */
	Integer exitStatus;
	Object message;
	/**
	 * Lines the server read, in order, added from the server thread.
	 */
	List<String> received = new ArrayList<>();

	// Stops System.exit and keeps its status; main's EXIT_ON_CLOSE asks the same check, so set after it.
	void catchExit()
	{
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission means only exits are stopped.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { exitStatus = status; throw new SecurityException(); }
		});
	}

	@After
	public void closeWindows()
	{
		// Removed before disposing so no later test inherits the stopped exit.
		System.setSecurityManager(null);
		for (Window w : Window.getWindows())
			w.dispose();
	}

	// Runs main, answers its dialogs in turn and gives the client in the window it shows.
	SocketClient start(String... answers) throws Exception
	{
		Thread main = new Thread(() -> SocketClient.main(new String[0]));
		main.start();
		for (String text : answers)
			answer(text);
		// Join waits until main has asked every question and built its window, so the lookup below
		// finds it.
		main.join();
		// Only showing frames count, since option dialogs can sit on a hidden shared owner frame.
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				return find(f, SocketClient.class);
		return null;
	}

	// Waits for a dialog, types the text in its field and presses its first button (OK).
	void answer(String text) throws Exception
	{
		for (;;) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					message = find(w, JOptionPane.class).getMessage();
					SwingUtilities.invokeAndWait(() -> {
						// A null answer just presses OK on a dialog without a field, such as the
						// port alert.
						if (text != null)
							find(w, JTextField.class).setText(text);
						// The first button in component order is taken as OK.
						find(w, JButton.class).doClick();
					});
					return;
				}
			Thread.sleep(50);
		}
	}

	static <T> T find(Container c, Class<T> type)
	{
		for (Component k : c.getComponents()) {
			// Depth-first search through nested containers; gives null when nothing matches.
			T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	// A server that answers its first lines with their length and reversed text, then resets;
	// it gives up after five seconds without a line.
	String serve(int answers) throws Exception
	{
		// Port 0 lets the system pick a free port, returned as text for the port dialog.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				for (int i = 0; i < answers; i++) {
					String line = in.readLine();
					received.add(line);
					// For example "hello" comes back as "5:olleh".
					out.println(line.length() + ":" + new StringBuilder(line).reverse());
				}
				// Waiting for one more line, or five seconds, before closing means the client's
				// next send meets the reset; with zero answers this is the first send.
				in.readLine();
				// Zero linger makes the close send a reset instead of a normal end of stream.
				s.setSoLinger(true, 0);
			} catch (Exception e) {}
		}).start();
		return "" + server.getLocalPort();
	}

	void send(SocketClient client, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			client.textFieldOut.setText(text);
			client.button.doClick();
		});
	}

	@Test(timeout = 20000)
	public void sendsLinesAndShowsReplies() throws Exception
	{
		SocketClient client = start("localhost", serve(2));
		send(client, "hello");
		// A send clears the outgoing field.
		assertEquals("", client.textFieldOut.getText());
		assertEquals("5:olleh", client.textFieldIn.getText());
		send(client, "ab c");
		assertEquals("", client.textFieldOut.getText());
		assertEquals("4:c ba", client.textFieldIn.getText());
		assertEquals(List.of("hello", "ab c"), received);
	}

	@Test(timeout = 20000)
	public void failedReadShowsItAndExits() throws Exception
	{
		SocketClient client = start("localhost", serve(0));
		catchExit();
		try {
			send(client, "hello");
		} catch (Exception e) {} // the stopped exit, thrown on the event thread
		assertEquals("*** Read failed ***", client.textFieldIn.getText());
		assertEquals(Integer.valueOf(1), exitStatus);
	}

	@Test(timeout = 20000)
	public void nonNumericPortAlertsThenExits() throws Exception
	{
		catchExit();
		// The trailing null presses OK on the alert shown for the bad port.
		start("localhost", "five", null);
		assertEquals("alert", message);
		assertEquals(Integer.valueOf(-1), exitStatus);
	}

	@Test(timeout = 20000)
	public void unreachableServerIsReported() throws Exception
	{
		// Binding then closing yields a port that is most likely unused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The connection failure is printed to standard output, so it is captured, and restored in
		// finally even if start throws.
		System.setOut(new PrintStream(printed, true));
		try {
			start("localhost", "" + closed.getLocalPort());
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("No I/O "));
	}
}
