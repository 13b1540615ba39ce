/*
 * The start: runs the app on the phone stand-in (Phone) inside Robolectric from a plain main(), and
 * takes a user's actions one per line from a script or standard input, printing after each what the
 * screen shows. What the app and Robolectric print goes to a log file. Each option may also be given
 * as a system property (phone.air, phone.config, phone.published, phone.script, phone.log), as exec:java
 * passes them.
 *
 *   --air <file>     the on-air file (default stubs/host/resources/default.onair)
 *   --config <file>  a customer config override (cicfg), e.g. stubs/host/resources/filetuner.cicfg
 *   --published "<version> <address>"  the version the version server offers, and its download address
 *   --script <file>  the actions (default: standard input)
 *   --log <file>     where the app's own output goes (default target/phone.log)
 *
 * Actions: show, click <text or view id name>, longclick <...>, drag <...> > <...>, swipe left|right,
 * type <view id name> <text>, key <BACK|DPAD_UP|...|digit>, wait <ms>, shot <file.png>, plug, unplug,
 * grant, screen off|on, call ring|end; "#" starts a comment line.
 */
package com.soldalio.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class Start {
	private static final String AIR = "phone.air", CONFIG = "phone.config", SCRIPT = "phone.script",
			PUBLISHED = "phone.published";

	public static void main(String[] args) throws Exception {
		String log = System.getProperty("phone.log", "target/phone.log");
		if (System.getProperty(AIR) == null)
			System.setProperty(AIR, "stubs/host/resources/default.onair");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--air"))
				System.setProperty(AIR, args[i + 1]);
			else if (args[i].equals("--config"))
				System.setProperty(CONFIG, args[i + 1]);
			else if (args[i].equals("--published"))
				System.setProperty(PUBLISHED, args[i + 1]);
			else if (args[i].equals("--script"))
				System.setProperty(SCRIPT, args[i + 1]);
			else if (args[i].equals("--log"))
				log = args[i + 1];
			else
				throw new IllegalArgumentException("unknown option " + args[i]
						+ " (--air <file>, --config <cicfg file>, --published \"<version> <address>\", --script <file>,"
						+ " --log <file>)");
		}
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.graphicsMode", "NATIVE");
		final PrintStream screen = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		new File(log).getAbsoluteFile().getParentFile().mkdirs();
		PrintStream logStream = new PrintStream(new FileOutputStream(log), true, "UTF-8");
		System.setOut(logStream);
		System.setErr(logStream);
		final AtomicBoolean done = new AtomicBoolean();
		// The app ends its process itself (System.exit) when the user leaves it.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				if (done.compareAndSet(false, true))
					screen.println("(the app has ended its process)");
			}
		});
		Result result = new JUnitCore().run(Session.class);
		done.set(true);
		for (Failure f : result.getFailures())
			screen.println("The start failed: " + f.getTrace());
		screen.flush();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The phone's one run, inside Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land-hdpi")
	public static class Session {
		@Test
		public void run() throws Exception {
			PrintStream screen = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
			Phone phone = new Phone().air(new File(System.getProperty(AIR)));
			String config = System.getProperty(CONFIG);
			if (config != null)
				phone.config(new String(Files.readAllBytes(new File(config).toPath()), StandardCharsets.UTF_8));
			String published = System.getProperty(PUBLISHED);
			if (published != null) {
				String[] p = published.trim().split("\\s+", 2);
				phone.published(p[0], p.length > 1 ? p[1] : "");
			}
			phone.start();
			screen.print(phone.show());
			String script = System.getProperty(SCRIPT);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					script != null ? new FileInputStream(script) : System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				screen.println("> " + line);
				try {
					screen.print(phone.run(line));
				} catch (Exception e) {
					screen.println("! " + e.getMessage());
					screen.print(phone.show());
				}
			}
		}
	}
}
