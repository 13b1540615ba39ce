/*
 * Stands in for the native player engine (library CiplJni) that com.soldalio.cipl.Cipl drives;
 * ShadowCipl hands its natives to this model. Every answer and event is computed from the
 * sessions' state and from the on-air file (OnAir). Events reach the Cipl object given to
 * NSetEventCallback through the main looper, in the order they were made; timed ones (scan steps,
 * end of file, programme changes) follow the looper's clock. The engine holds no licence: it
 * refuses the licence check ("soldalio") and "show license" shows none.
 */
package com.soldalio.stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.soldalio.cipl.CiplCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.soldalio.stubs.OnAir.Mux;
import com.soldalio.stubs.OnAir.Programme;
import com.soldalio.stubs.OnAir.Service;
import com.soldalio.stubs.OnAir.Track;
import com.soldalio.stubs.OnAir.Tuner;

public final class Engine {
	static final char ESC = 0x1A;
	static final String OK = "", EFAIL = "CI_EFAIL", EACCESS = "CI_EACCESSDENIED",
			EUNEXPECTED = "CI_EUNEXPECTED", ELICENSE = "CI_ELICENSE";
	/** The engine's "no licence" code. */
	static final int NO_LICENCE = 0x80000009;
	/** The code a tuner the engine cannot reach opens with (CI_EFAIL). */
	static final int NO_DEVICE = 0x80004005;
	/** File that "storescan <dir>" writes and "restorescan <dir>" reads, in the on-air format. */
	static final String STORE_NAME = "services.onair";
	/** Folder of "storescan <dir>" that keeps each multiplex's channel info. */
	static final String EPG_DIR = "EPG";
	static final String[] SORTS = {"LCN", "NAME", "ID", "TIME", "REGION", "Unknown"};
	static final String[] FONT_STYLES = {"Default", "Monospace", "Serif", "Sans serif"};
	static final String[] FONT_SIZES = {"Standard", "Small", "Large"};
	static final long DAY = 24 * 3600 * 1000L;

	/** Looper time each scanned frequency takes. */
	public static long scanStepMs = 100;
	/** What the app's code threw back into the engine while handling an event. */
	public static final List<Throwable> faults = Collections.synchronizedList(new ArrayList<Throwable>());

	private static OnAir air;
	/** The engine the app made last; one process has one. */
	private static Engine latest;

	private final Map<String, String> env = new HashMap<String, String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private CiplCallback callback;
	/** The stream the file tuner was last given ("startscan file"); it receives what it holds. */
	private OnAir tunedFile;

	public Engine() {
		synchronized (Engine.class) {
			latest = this;
		}
	}

	// ---- the on-air world ----

	/** What is on air: the file named by the system property onair.file, else the default one. */
	public static synchronized OnAir air() {
		if (air == null) {
			try {
				String name = System.getProperty("onair.file");
				if (name != null) {
					air = OnAir.read(new File(name));
				} else {
					InputStream in = Engine.class.getResourceAsStream("/default.onair");
					air = OnAir.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return air;
	}

	/** Sets what is on air before the app starts; null goes back to the default. */
	public static synchronized void setAir(OnAir newAir) {
		air = newAir;
	}

	/**
	 * Changes what is on air while the app runs: the engine's living sessions see their services
	 * change (LockUpdating, UnlockUpdated).
	 */
	public static void changeAir(OnAir newAir) {
		Engine e;
		synchronized (Engine.class) {
			air = newAir;
			e = latest;
		}
		if (e != null)
			e.airChanged();
	}

	// ---- natives ----

	synchronized void setCallback(CiplCallback cb) {
		callback = cb;
	}

	synchronized void setEnv(String key, String value) {
		env.put(key, value);
	}

	synchronized String getEnv(String key) {
		return env.get(key);
	}

	synchronized boolean createSession(String name) {
		if (name == null)
			return false;
		if (!sessions.containsKey(name))
			sessions.put(name, new Session(name));
		return true;
	}

	synchronized boolean destroySession(String name) {
		Session s = sessions.remove(name);
		if (s == null)
			return false;
		close(s);
		return true;
	}

	synchronized boolean setWindow(String name, Object window, boolean ginga) {
		Session s = sessions.get(name);
		if (s == null)
			return false;
		if (ginga)
			s.gingaWindow = window;
		else
			s.window = window;
		return true;
	}

	public synchronized String[] execute(String dev, String cmd) {
		try {
			String body;
			if (dev == null) {
				body = manager(cmd);
			} else {
				Session s = sessions.get(dev);
				if (s == null)
					throw new Fail(EUNEXPECTED);
				body = command(s, cmd.trim());
			}
			return new String[]{OK, body, ""};
		} catch (Fail f) {
			return new String[]{f.status, "", ""};
		} catch (RuntimeException e) {
			// a missing or malformed argument
			return new String[]{EFAIL, "", ""};
		}
	}

	private String manager(String cmd) {
		if (cmd.startsWith("select session ") || cmd.equals("wait device manager"))
			return "";
		if (cmd.equals("show device"))
			return devices();
		throw new Fail(EFAIL);
	}

	private String command(Session s, String cmd) {
		int sp = cmd.indexOf(' ');
		String verb = sp < 0 ? cmd : cmd.substring(0, sp);
		String rest = sp < 0 ? "" : cmd.substring(sp + 1);
		if (verb.equals("open"))
			return open(s, rest);
		if (verb.equals("close")) {
			close(s);
			return "";
		}
		if (verb.equals("wait"))
			return "";
		if (verb.equals("select"))
			return select(s, word(rest, 0), Integer.parseInt(word(rest, 1)));
		if (verb.equals("play"))
			return play(s);
		if (verb.equals("stop") && rest.isEmpty()) {
			stopAv(s);
			return "";
		}
		if (verb.equals("pause")) {
			if (s.play == PLAYING) {
				s.pos = position(s);
				s.play = PAUSED;
				s.handler.removeCallbacksAndMessages(s.eofToken);
			}
			return "";
		}
		if (verb.equals("resume")) {
			if (s.play == PAUSED) {
				s.play = PLAYING;
				s.playedAt = SystemClock.uptimeMillis();
				scheduleEof(s);
			}
			return "";
		}
		if (verb.equals("start") && word(rest, 0).equals("record"))
			return startRecord(s, rest.substring(7));
		if (verb.equals("stop") && rest.equals("record")) {
			if (s.rec == null)
				throw new Fail(EFAIL);
			finishRecord(s);
			return "";
		}
		if (verb.equals("set") || verb.equals("setarray"))
			return set(s, word(rest, 0), rest.indexOf(' ') < 0 ? "" : rest.substring(rest.indexOf(' ') + 1));
		if (verb.equals("get"))
			return get(s, rest);
		if (verb.equals("show"))
			return show(s, word(rest, 0), rest.indexOf(' ') < 0 ? "" : rest.substring(rest.indexOf(' ') + 1));
		if (verb.equals("startscan"))
			return startScan(s, rest);
		if (verb.equals("stopscan")) {
			s.scan = null;
			s.handler.removeCallbacksAndMessages(s.scanToken);
			return "";
		}
		if (verb.equals("storescan"))
			return storeScan(s, rest);
		if (verb.equals("restorescan")) {
			List<Service> found = new ArrayList<Service>();
			File f = new File(rest, STORE_NAME);
			if (f.isFile()) {
				try {
					found = OnAir.read(f).services();
				} catch (IOException e) {
					throw new Fail(EFAIL);
				}
			}
			replaceServices(s, found);
			return "";
		}
		if (verb.equals("load") && word(rest, 0).equals("preset")) {
			replaceServices(s, receivable(s, plan(s, "region " + rest.substring(7))));
			return "";
		}
		if (verb.equals("snapshot"))
			return snapshot(s, rest.substring(rest.indexOf(' ') + 1));
		if (verb.equals("thumbnail"))
			return thumbnail(s);
		if (verb.equals("soldalio")) {
			emit(s, row("CIPL_SDK_LicenseFailed", NO_LICENCE, "no licence"), "");
			throw new Fail(ELICENSE);
		}
		throw new Fail(EFAIL);
	}

	// ---- sources ----

	private String devices() {
		StringBuilder sb = new StringBuilder();
		List<Tuner> tuners = air().tuners;
		for (int i = 0; i < tuners.size(); i++) {
			Tuner t = tuners.get(i);
			sb.append(row(i, t.name, t.kind, "", t.standard)).append('\n');
		}
		return sb.toString();
	}

	private String open(Session s, String rest) {
		String kind = word(rest, 0);
		String arg = unquote(rest.substring(kind.length()).trim());
		if (kind.equals("device")) {
			Tuner t = air().tuners.get(Integer.parseInt(arg));
			close(s);
			// A USB tuner reaches the engine through the USB tuner library, which Bridge starts
			// only once the stick passes its authorisation.
			if (t.kind.equals("USB") && ShadowBridge.tuner == null) {
				emit(s, row("CIPL_TVC_InitialEnd", NO_DEVICE), "");
				return "";
			}
			s.device = t;
			if (air().battery >= 0)
				emit(s, row("CIPL_TVC_SDBatteryChanged", air().battery, air().charging ? 1 : 0), "");
		} else if (kind.equals("file")) {
			OnAir file;
			try {
				file = OnAir.read(new File(arg));
			} catch (IOException e) {
				throw new Fail(EFAIL);
			}
			close(s);
			s.file = file;
			s.found.addAll(file.services());
			resort(s);
			s.current = s.list.isEmpty() ? -1 : 0;
		} else {
			throw new Fail(EFAIL);
		}
		emit(s, row("CIPL_TVC_InitialEnd", 0), "");
		return "";
	}

	private void close(Session s) {
		stopAv(s);
		s.scan = null;
		s.handler.removeCallbacksAndMessages(s.scanToken);
		s.handler.removeCallbacksAndMessages(s.epgToken);
		if (s.device != null)
			emit(s, row("CIPL_TVC_DeinitialEnd", 0), "");
		s.device = null;
		s.file = null;
		s.found.clear();
		s.list.clear();
		s.current = -1;
	}

	/** The service as it is received now: from the air for a tuner, from the file for a file. */
	private Service live(Session s, Service svc) {
		if (s.file != null)
			return svc;
		if (s.device == null)
			return null;
		for (Mux m : received(s, svc.mux.freqKHz))
			for (Service x : m.services)
				if (x.id == svc.id)
					return x;
		return null;
	}

	/** The multiplexes a tuner receives at a frequency: on air, and in the file it was given. */
	private List<Mux> received(Session s, int freqKHz) {
		List<Mux> list = new ArrayList<Mux>();
		for (Mux m : air().muxes)
			if (m.freqKHz == freqKHz && receives(s.device, m))
				list.add(m);
		for (Mux m : tunedFile == null ? new ArrayList<Mux>() : tunedFile.muxes)
			if (m.freqKHz == freqKHz)
				list.add(m);
		return list;
	}

	private static boolean receives(Tuner t, Mux m) {
		return t.standard.equals(m.standard) || (t.standard.equals("DVB-T2") && m.standard.equals("DVB-T"));
	}

	private Service current(Session s) {
		return s.current >= 0 && s.current < s.list.size() ? s.list.get(s.current) : null;
	}

	// ---- service list ----

	private void replaceServices(Session s, List<Service> found) {
		stopAv(s);
		s.found.clear();
		s.found.addAll(found);
		s.current = -1;
		resort(s);
	}

	/** Builds the list the ids index: the found services, filtered and in the order servicesort asks. */
	private void resort(Session s) {
		Service cur = current(s);
		s.list.clear();
		for (Service x : s.found)
			if (!"1".equals(s.settings.get("servicefilter")) || x.height < 1080)
				s.list.add(x);
		String sort = s.settings.get("servicesort");
		Comparator<Service> by = null;
		if (sort.equals("LCN"))
			by = new Comparator<Service>() {
				public int compare(Service a, Service b) {
					return Double.compare(lcn(a), lcn(b));
				}
			};
		else if (sort.equals("NAME"))
			by = new Comparator<Service>() {
				public int compare(Service a, Service b) {
					return a.name.compareToIgnoreCase(b.name);
				}
			};
		else if (sort.equals("ID"))
			by = new Comparator<Service>() {
				public int compare(Service a, Service b) {
					return a.id - b.id;
				}
			};
		else if (sort.equals("REGION"))
			by = new Comparator<Service>() {
				public int compare(Service a, Service b) {
					return a.mux.freqKHz - b.mux.freqKHz;
				}
			};
		if (by != null)
			Collections.sort(s.list, by);
		if (cur != null)
			s.current = s.list.indexOf(cur);
	}

	/** LCN as a number, "5.1" after "5"; none ("0") goes last. */
	private static double lcn(Service x) {
		try {
			double v = Double.parseDouble(x.lcn);
			return v > 0 ? v : Double.MAX_VALUE;
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	private String serviceRow(Session s, Service x) {
		Mux m = x.mux;
		String tune = m.standard + "/1/" + m.freqKHz + "KHz/" + (m.bandwidthKHz / 1000) + "MHz/"
				+ modulation(m.standard) + "/0/" + x.id;
		int vpid = x.tv ? 0x100 + (x.id & 0x7FF) : 0;
		return row(x.id, x.name, m.standard, "", tune, x.tv ? "Digital TV" : "Digital Radio",
				x.free ? "Free" : "No Authorized", x.lcn, "VPID:" + vpid, "APID:" + (0x900 + (x.id & 0x7FF)));
	}

	private static String modulation(String standard) {
		if (standard.equals("ATSC"))
			return "8VSB";
		if (standard.equals("DVB-T2"))
			return "256QAM";
		return "64QAM";
	}

	// ---- scan ----

	private static final class Step {
		int shown, freqKHz, bandwidthKHz;
		Mux fileMux;
	}

	private static final class Scan {
		List<Step> plan;
		int next;
	}

	/** The frequencies a scan command names: a region's plan, a range, ATSC channels or a file's multiplexes. */
	private List<Step> plan(Session s, String args) {
		List<Step> plan = new ArrayList<Step>();
		String[] w = args.split(" ");
		if (s.device == null)
			throw new Fail(EACCESS);
		int first, last, bw;
		if (w[0].equals("region")) {
			OnAir.Region r = null;
			for (OnAir.Region x : air().regions)
				if (x.countryId == Integer.parseInt(w[1]) && x.id == Integer.parseInt(w[2]))
					r = x;
			if (r != null) {
				first = r.firstKHz;
				last = r.lastKHz;
				bw = r.bandwidthKHz;
			} else if (s.device.standard.equals("ATSC")) {
				return plan(s, "2 69 6000000");
			} else if (s.device.standard.equals("ISDB-T")) {
				first = 473143;
				last = 803143;
				bw = 6000;
			} else {
				first = 474000;
				last = 858000;
				bw = 8000;
			}
		} else {
			first = Integer.parseInt(w[0]);
			last = Integer.parseInt(w[1]);
			bw = Integer.parseInt(w[2]);
			if (first < 1000) {
				// ATSC: RF channel numbers, reported as such
				for (int ch = first; ch <= last; ch++) {
					Step st = new Step();
					st.shown = ch;
					st.freqKHz = ch < 5 ? 57000 + 6000 * (ch - 2) : ch < 7 ? 79000 + 6000 * (ch - 5)
							: ch < 14 ? 177000 + 6000 * (ch - 7) : 473000 + 6000 * (ch - 14);
					st.bandwidthKHz = 6000;
					plan.add(st);
				}
				return plan;
			}
		}
		for (int f = first; f <= last && bw > 0; f += bw) {
			Step st = new Step();
			st.shown = st.freqKHz = f;
			st.bandwidthKHz = bw;
			plan.add(st);
		}
		return plan;
	}

	/** The multiplexes a tuner locks on at a step of a plan. */
	private List<Mux> locks(Session s, Step st) {
		List<Mux> hit = new ArrayList<Mux>();
		if (st.fileMux != null) {
			hit.add(st.fileMux);
		} else {
			for (Mux m : air().muxes)
				if (receives(s.device, m) && m.bandwidthKHz == st.bandwidthKHz
						&& Math.abs(m.freqKHz - st.freqKHz) < st.bandwidthKHz / 2)
					hit.add(m);
		}
		return hit;
	}

	private List<Service> receivable(Session s, List<Step> plan) {
		List<Service> found = new ArrayList<Service>();
		for (Step st : plan)
			for (Mux m : locks(s, st))
				found.addAll(m.services);
		return found;
	}

	private String startScan(Session s, String args) {
		List<Step> plan;
		if (word(args, 0).equals("file")) {
			plan = new ArrayList<Step>();
			if (s.device == null)
				throw new Fail(EACCESS);
			try {
				tunedFile = OnAir.read(new File(unquote(args.substring(4).trim())));
				for (Mux m : tunedFile.muxes) {
					Step st = new Step();
					st.shown = st.freqKHz = m.freqKHz;
					st.fileMux = m;
					plan.add(st);
				}
			} catch (IOException e) {
				// nothing to find in it
			}
		} else {
			plan = plan(s, args);
		}
		replaceServices(s, new ArrayList<Service>());
		Scan scan = new Scan();
		scan.plan = plan;
		s.scan = scan;
		s.handler.removeCallbacksAndMessages(s.scanToken);
		scheduleScanStep(s, scan);
		return "";
	}

	private void scheduleScanStep(final Session s, final Scan scan) {
		s.handler.postAtTime(new Runnable() {
			public void run() {
				scanStep(s, scan);
			}
		}, s.scanToken, SystemClock.uptimeMillis() + scanStepMs);
	}

	private synchronized void scanStep(Session s, Scan scan) {
		if (s.scan != scan)
			return;
		if (scan.next < scan.plan.size()) {
			Step st = scan.plan.get(scan.next++);
			List<Mux> hit = locks(s, st);
			for (Mux m : hit)
				s.found.addAll(m.services);
			resort(s);
			boolean locked = !hit.isEmpty();
			int strength = locked ? hit.get(0).strength : 0;
			emit(s, row("CIPL_TVC_ScanProgress", locked ? 0 : 1),
					row(100 * scan.next / scan.plan.size(), st.shown, s.found.size(), strength,
							locked ? "Locked" : "Unlocked"));
			if (locked) {
				emit(s, row("CIPL_TVC_SignalReport", 0), row(strength, hit.get(0).quality));
				emit(s, row("CIPL_TVC_SignalInfo", 0), signalInfo(hit.get(0)));
			}
		}
		if (scan.next < scan.plan.size()) {
			scheduleScanStep(s, scan);
		} else {
			s.scan = null;
			emit(s, row("CIPL_TVC_ScanEnd", 0), "");
		}
	}

	/**
	 * Keeps the channel list, and in <dir>/EPG/ one file a multiplex found, named by its
	 * frequency in kHz: its services and their programmes (the channel info the app uploads).
	 */
	private String storeScan(Session s, String dir) {
		File d = new File(dir), epg = new File(d, EPG_DIR);
		epg.mkdirs();
		Map<String, List<Service>> byMux = new HashMap<String, List<Service>>();
		for (Service x : s.found) {
			String name = Integer.toString(x.mux.freqKHz);
			if (!byMux.containsKey(name))
				byMux.put(name, new ArrayList<Service>());
			byMux.get(name).add(x);
		}
		try {
			OnAir.write(new File(d, STORE_NAME), s.found, 0);
			for (File old : epg.listFiles())
				if (!byMux.containsKey(old.getName()))
					old.delete();
			for (Map.Entry<String, List<Service>> e : byMux.entrySet())
				OnAir.write(new File(epg, e.getKey()), e.getValue(), 0);
		} catch (IOException e) {
			throw new Fail(EFAIL);
		}
		return "";
	}

	/** On-air change: a tuner's list follows what is now on its multiplexes. */
	private synchronized void airChanged() {
		for (Session s : sessions.values()) {
			if (s.device == null || s.found.isEmpty())
				continue;
			List<Integer> freqs = new ArrayList<Integer>();
			List<Service> now = new ArrayList<Service>();
			for (Service x : s.found) {
				if (freqs.contains(x.mux.freqKHz))
					continue;
				freqs.add(x.mux.freqKHz);
				for (Mux m : received(s, x.mux.freqKHz))
					now.addAll(m.services);
			}
			if (keys(now).equals(keys(s.found)))
				continue;
			emit(s, row("CIPL_TVC_LockUpdating", 0), "");
			replaceServices(s, now);
			emit(s, row("CIPL_TVC_UnlockUpdated", 0), "");
		}
	}

	private static List<String> keys(List<Service> list) {
		List<String> keys = new ArrayList<String>();
		for (Service x : list)
			keys.add(x.mux.freqKHz + "/" + x.id + "/" + x.name + "/" + x.lcn);
		return keys;
	}

	// ---- play ----

	private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

	private String select(Session s, String what, int n) {
		if (what.equals("service")) {
			if (n < 0) {
				stopAv(s);
				s.current = n;
				return "";
			}
			if (n >= s.list.size())
				throw new Fail(EFAIL);
			stopAv(s);
			if (s.rec != null)
				finishRecord(s);
			s.current = n;
			s.caudio = 0;
			s.csubtitle = -1;
			s.pos = 0;
			emit(s, row("CIPL_TVC_ServiceChanging", 0), "");
			emit(s, row("CIPL_TVC_ServiceChanged", 0), "");
			if (s.device != null) {
				signal(s);
				emit(s, row("CIPL_TVC_StreamTimeGet", 0), row(time(System.currentTimeMillis())));
				programUpdate(s);
			}
			return "";
		}
		Service live = current(s) == null ? null : live(s, current(s));
		List<Track> tracks = live == null ? null : what.equals("audio") ? live.audio
				: what.equals("subtitle") ? live.subtitles : null;
		if (tracks == null || n >= tracks.size() || n < (what.equals("audio") ? 0 : -1))
			throw new Fail(EFAIL);
		if (what.equals("audio")) {
			s.caudio = n;
			if (s.av)
				emit(s, row("CIPL_MPL_AudioInfoReady", 0), "");
		} else {
			s.csubtitle = n;
			subtitle(s);
		}
		return "";
	}

	private String play(Session s) {
		Service cur = current(s);
		if (cur == null)
			throw new Fail(EACCESS);
		stopAv(s);
		s.play = PLAYING;
		s.playedAt = SystemClock.uptimeMillis();
		if (s.device != null)
			signal(s);
		s.blocked = blocked(s);
		if (s.blocked)
			emit(s, row("CIPL_TVC_ParentalBlock", 0), "");
		else
			startAv(s);
		return "";
	}

	/** Audio and video come out: the decoder reports what it found. */
	private void startAv(Session s) {
		Service x = live(s, current(s));
		if (x == null)
			return;
		s.av = true;
		if (video(s, x)) {
			emit(s, row("CIPL_MPL_VideoSrcChanged", x.width, x.height), "");
			emit(s, row("CIPL_MPL_VideoInfoReady", 0), "");
		}
		emit(s, row("CIPL_MPL_AudioInfoReady", 0), "");
		if (video(s, x))
			emit(s, row("CIPL_MPL_FirstVideoFrame", 0), "");
		emit(s, row("CIPL_MPL_FirstAudioFrame", 0), "");
		if (!x.subtitles.isEmpty())
			emit(s, row("CIPL_TVC_SubtitleChanged", 0), "");
		for (String m : x.dsmcc)
			emit(s, row("CIPL_TVC_DSMCCMessage", 0), row(m));
		scheduleEof(s);
		if (s.device != null)
			scheduleSignalInfo(s);
	}

	/**
	 * Whether a service's picture comes out: the phone's hardware decoders (codec modes 1 and 2)
	 * take H.264 only, so an MPEG-2 picture (SD, as "get videoinfo" names it) needs the software one.
	 */
	private static boolean video(Session s, Service x) {
		return x.tv && ("0".equals(s.settings.get("videocodecmode")) || x.height >= 720);
	}

	/** A tuner measures its signal while it plays and reports it every second. */
	private void scheduleSignalInfo(final Session s) {
		s.handler.postAtTime(new Runnable() {
			public void run() {
				synchronized (Engine.this) {
					Service x = current(s) == null ? null : live(s, current(s));
					if (s.av && x != null) {
						emit(s, row("CIPL_TVC_SignalInfo", 0), signalInfo(x.mux));
						scheduleSignalInfo(s);
					}
				}
			}
		}, s.signalToken, SystemClock.uptimeMillis() + 1000);
	}

	private void stopAv(Session s) {
		if (s.play == PLAYING)
			s.pos = position(s);
		s.play = STOPPED;
		s.av = false;
		s.blocked = false;
		s.handler.removeCallbacksAndMessages(s.eofToken);
		s.handler.removeCallbacksAndMessages(s.signalToken);
		subtitle(s);
	}

	private long position(Session s) {
		long p = s.pos;
		if (s.play == PLAYING && !s.blocked)
			p += SystemClock.uptimeMillis() - s.playedAt;
		return s.file == null ? 0 : Math.min(p, s.file.durationMs);
	}

	private void scheduleEof(final Session s) {
		s.handler.removeCallbacksAndMessages(s.eofToken);
		if (s.file == null || s.file.durationMs <= 0 || s.play != PLAYING)
			return;
		s.handler.postAtTime(new Runnable() {
			public void run() {
				synchronized (Engine.this) {
					s.pos = s.file.durationMs;
					stopAv(s);
					emit(s, row("CIPL_MPL_CurrFileEOF", 0), "");
				}
			}
		}, s.eofToken, SystemClock.uptimeMillis() + s.file.durationMs - position(s));
	}

	private void signal(Session s) {
		Service x = current(s) == null ? null : live(s, current(s));
		int strength = x == null ? 0 : x.mux.strength;
		emit(s, row("CIPL_TVC_SignalChanged", 1, Math.min(4, strength / 20)), "");
		emit(s, row("CIPL_TVC_SignalReport", 0), x == null ? row("", "") : row(strength, x.mux.quality));
		if (x != null)
			emit(s, row("CIPL_TVC_SignalInfo", 0), signalInfo(x.mux));
	}

	/**
	 * In-band power, reception quality and signal-to-noise of a multiplex, and the tuner's version;
	 * after "||", a DVB-T2 multiplex's modulation.
	 */
	private static String signalInfo(Mux m) {
		return "IBP:" + (m.strength * 6 / 10 - 90) + "dBm;RQ:" + m.quality + "%;SNR:" + (m.quality * 3 / 10)
				+ "dB;VersionInfo:1.0" + (m.standard.equals("DVB-T2") ? "||ROT:On;FEC:LDPC;Constellation:"
				+ modulation(m.standard) + ";CR:2/3;GI:1/128;MPLP:Off;FFT:32K;PP:PP7;Quality:" + m.quality + "%" : "");
	}

	/** Parental rule: a programme rated at or above the set age is blocked (0 = no limit); tuners only. */
	private boolean blocked(Session s) {
		int age = Integer.parseInt(s.settings.get("parentalage"));
		if (s.device == null || age <= 0)
			return false;
		Show now = present(live(s, current(s)), System.currentTimeMillis());
		return now != null && now.p.age >= age;
	}

	private void parental(Session s) {
		if (s.play != PLAYING)
			return;
		boolean block = blocked(s);
		if (block == s.blocked)
			return;
		if (block) {
			s.pos = position(s);
			s.blocked = true;
			s.av = false;
			subtitle(s);
			emit(s, row("CIPL_TVC_ParentalBlock", 0), "");
		} else {
			s.blocked = false;
			s.playedAt = SystemClock.uptimeMillis();
			emit(s, row("CIPL_TVC_ParentalPass", 0), "");
			startAv(s);
		}
	}

	/** Shows or clears the subtitle page of the chosen track. */
	private void subtitle(Session s) {
		Service x = current(s) == null ? null : live(s, current(s));
		final boolean show = s.av && "1".equals(s.settings.get("subtitle")) && x != null
				&& s.csubtitle >= 0 && s.csubtitle < x.subtitles.size();
		if (!show && !s.subtitleShown)
			return;
		s.subtitleShown = show;
		final int w = show ? 12 * x.subtitles.get(s.csubtitle).label.length() : 0, h = show ? 24 : 0;
		final int[] page = show ? new int[w * h] : null;
		if (show) {
			// the text band in the font colour on the background colour
			Arrays.fill(page, colour(s.settings.get("subtitlebackgroundcolor")));
			Arrays.fill(page, w * h / 3, w * h * 2 / 3, colour(s.settings.get("subtitlefontcolor")));
		}
		post(new Runnable() {
			public void run() {
				CiplCallback cb = callback;
				if (cb != null)
					cb.subtitleCallback(page, w, h, 1, show);
			}
		});
	}

	/** "#RRGGBBAA" or "#RRGGBB", the colour text of the subtitle settings, as ARGB. */
	private static int colour(String rgba) {
		try {
			long v = Long.parseLong(rgba.substring(1), 16);
			return rgba.length() == 7 ? (int) (0xFF000000L | v) : (int) ((v >>> 8) | ((v & 0xFF) << 24));
		} catch (RuntimeException e) {
			return 0xFFFFFFFF;
		}
	}

	// ---- programmes ----

	private static final class Show {
		long start, end;
		Programme p;
	}

	/** The programmes of a service that overlap [from, to), by start; a daily one once a day. */
	private static List<Show> shows(Service x, long from, long to) {
		List<Show> list = new ArrayList<Show>();
		if (x == null)
			return list;
		for (Programme p : x.programmes) {
			if (p.dayMinute < 0) {
				addShow(list, p, p.at, from, to);
				continue;
			}
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(from);
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			for (day.add(Calendar.DATE, -1); day.getTimeInMillis() < to; day.add(Calendar.DATE, 1))
				addShow(list, p, day.getTimeInMillis() + p.dayMinute * 60000L, from, to);
		}
		Collections.sort(list, new Comparator<Show>() {
			public int compare(Show a, Show b) {
				return Long.compare(a.start, b.start);
			}
		});
		return list;
	}

	private static void addShow(List<Show> list, Programme p, long start, long from, long to) {
		Show sh = new Show();
		sh.p = p;
		sh.start = start;
		sh.end = start + p.minutes * 60000L;
		if (sh.end > from && sh.start < to)
			list.add(sh);
	}

	private static Show present(Service x, long now) {
		List<Show> list = shows(x, now, now + 1);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private static String showRows(List<Show> list) {
		StringBuilder sb = new StringBuilder();
		for (Show sh : list)
			sb.append(row(sh.p.title, sh.p.text, time(sh.start), time(sh.end))).append('\n');
		return sb.toString();
	}

	private void programUpdate(final Session s) {
		s.handler.removeCallbacksAndMessages(s.epgToken);
		long now = System.currentTimeMillis();
		Service x = live(s, current(s));
		Show sh = present(x, now);
		emit(s, row("CIPL_PGD_ProgramUpdate", sh == null ? 0 : sh.start / 1000, sh == null ? "" : sh.p.title), "");
		long next = Long.MAX_VALUE;
		for (Show o : shows(x, now, now + DAY))
			next = Math.min(next, o.start > now ? o.start : o.end);
		if (next == Long.MAX_VALUE)
			return;
		s.handler.postAtTime(new Runnable() {
			public void run() {
				synchronized (Engine.this) {
					if (current(s) != null && s.device != null) {
						programUpdate(s);
						parental(s);
					}
				}
			}
		}, s.epgToken, SystemClock.uptimeMillis() + next - now);
	}

	// ---- queries ----

	private String set(Session s, String name, String value) {
		if (name.equals("servicesort") && !Arrays.asList(SORTS).contains(value))
			throw new Fail(EFAIL);
		if (name.equals("position")) {
			long p = Long.parseLong(value);
			if (s.file == null)
				throw new Fail(EFAIL);
			s.pos = Math.max(0, Math.min(p, s.file.durationMs));
			s.playedAt = SystemClock.uptimeMillis();
			scheduleEof(s);
			return "";
		}
		s.settings.put(name, value);
		if (name.equals("servicesort") || name.equals("servicefilter"))
			resort(s);
		else if (name.startsWith("parental"))
			parental(s);
		else if (name.equals("subtitle"))
			subtitle(s);
		return "";
	}

	private String get(Session s, String name) {
		Service x = current(s) == null ? null : live(s, current(s));
		if (name.equals("origin"))
			return s.device != null ? "living" : s.file != null ? "file" : "";
		if (name.equals("nservice"))
			return String.valueOf(s.list.size());
		if (name.equals("cservice"))
			return String.valueOf(s.current);
		if (name.equals("caudio"))
			return String.valueOf(s.caudio);
		if (name.equals("csubtitle"))
			return String.valueOf(s.csubtitle);
		if (name.equals("position"))
			return String.valueOf(position(s));
		if (name.equals("duration"))
			return String.valueOf(s.file == null ? 0 : s.file.durationMs);
		if (name.equals("videoinfo")) {
			if (!s.av || x == null || !video(s, x))
				return "";
			boolean hd = x.height >= 720;
			String fps = s.device != null && (s.device.standard.equals("ATSC") || s.device.standard.equals("ISDB-T"))
					? "29.97" : "25";
			return (hd ? "H.264" : "MPEG-2") + "\n" + (hd ? "High Profile" : "Main Profile") + "\n\n" + x.width
					+ "\n" + x.height + "\n" + String.format(Locale.US, "%.6f", (float) x.width / x.height) + "\n"
					+ fps + "\n" + (x.width * x.height * (hd ? 4 : 8)) + "\n";
		}
		if (name.equals("audioinfo")) {
			if (!s.av || x == null || x.audio.isEmpty())
				return "";
			Track t = x.audio.get(s.caudio);
			return (x.height >= 720 ? "AAC" : "MPEG-1 Layer II") + "\n" + t.language + "\n" + t.label
					+ "\n2.0\n48000\n16\n";
		}
		String v = s.settings.get(name);
		if (v == null)
			throw new Fail(EFAIL);
		return v;
	}

	private String show(Session s, String target, String detail) {
		Service x = current(s) == null ? null : live(s, current(s));
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		if (target.equals("device"))
			return devices();
		if (target.equals("license"))
			return "";
		if (target.equals("service")) {
			if (!detail.isEmpty())
				return serviceRow(s, s.list.get(Integer.parseInt(detail)));
			for (Service o : s.list)
				sb.append(serviceRow(s, o)).append('\n');
			return sb.toString();
		}
		if (target.startsWith("program")) {
			Service o = live(s, s.list.get(Integer.parseInt(word(detail, 0))));
			if (target.equals("programpresent")) {
				Show sh = present(o, now);
				return sh == null ? "" : showRows(Collections.singletonList(sh));
			}
			if (target.equals("programfollow")) {
				for (Show sh : shows(o, now, now + 2 * DAY))
					if (sh.start > now)
						return showRows(Collections.singletonList(sh));
				return "";
			}
			long from = now;
			if (target.equals("programex")) {
				try {
					from = new SimpleDateFormat("yyyy/MM/dd").parse(word(detail, 1)).getTime();
				} catch (ParseException e) {
					throw new Fail(EFAIL);
				}
			} else if (!target.equals("program")) {
				throw new Fail(EFAIL);
			}
			return showRows(shows(o, from, from + DAY));
		}
		if (target.equals("audio") || target.equals("subtitle")) {
			if (x != null)
				for (Track t : target.equals("audio") ? x.audio : x.subtitles)
					sb.append(row(t.label, t.language)).append('\n');
			return sb.toString();
		}
		if (target.equals("country") || target.equals("region")) {
			List<String> rows = new ArrayList<String>();
			for (OnAir.Region r : air().regions) {
				String line = target.equals("country") ? row(r.countryName, r.countryId) : row(r.name, r.id);
				if ((target.equals("country") || String.valueOf(r.countryId).equals(detail)) && !rows.contains(line))
					rows.add(line);
			}
			if (rows.isEmpty())
				throw new Fail(EFAIL);
			for (String line : rows)
				sb.append(line).append('\n');
			return sb.toString();
		}
		if (target.equals("subtitlefontstyle") || target.equals("subtitlefontsize")) {
			for (String o : target.equals("subtitlefontstyle") ? FONT_STYLES : FONT_SIZES)
				sb.append(o).append('\n');
			return sb.toString();
		}
		throw new Fail(EFAIL);
	}

	// ---- recording, snapshots, thumbnails ----

	private String startRecord(Session s, String dir) {
		Service x = current(s) == null ? null : live(s, current(s));
		if (s.device == null || s.play != PLAYING || s.blocked || x == null || s.rec != null)
			throw new Fail(EACCESS);
		File d = new File(dir);
		d.mkdirs();
		File f = new File(d, fileName(x) + ("mp4".equals(s.settings.get("recordformat")) ? ".mp4" : ".ts"));
		try {
			OnAir.write(f, Collections.singletonList(x), 0);
		} catch (IOException e) {
			throw new Fail(EFAIL);
		}
		s.rec = f;
		s.recService = x;
		s.recStarted = SystemClock.uptimeMillis();
		emit(s, row("CIPL_MRE_CreateNewFile", 0), row(f.getPath()));
		return "";
	}

	private void finishRecord(Session s) {
		try {
			OnAir.write(s.rec, Collections.singletonList(s.recService),
					Math.max(1, SystemClock.uptimeMillis() - s.recStarted));
		} catch (IOException e) {
			emit(s, row("CIPL_MRE_NoDiskSpace", 0), row(s.rec.getPath()));
		}
		s.rec = null;
	}

	private String snapshot(Session s, String dir) {
		Service x = current(s) == null ? null : live(s, current(s));
		String path = "";
		if (s.av && x != null && video(s, x)) {
			File d = new File(dir);
			d.mkdirs();
			path = bmp(new File(d, fileName(x) + ".bmp"), x);
		}
		emit(s, row("CIPL_MSS_FileSaveEnd", 0), row(path));
		return "";
	}

	private String thumbnail(Session s) {
		Service x = current(s);
		if (s.file == null || x == null)
			throw new Fail(EFAIL);
		if (!x.tv) {
			emit(s, row("CIPL_MSS_ThumbnailCancel", 0), "");
			return "";
		}
		File f = new File(System.getProperty("java.io.tmpdir"), fileName(x) + "_" + System.nanoTime() + ".bmp");
		String path = bmp(f, x);
		emit(s, path.isEmpty() ? row("CIPL_MSS_ThumbnailCancel", 0) : row("CIPL_MSS_ThumbnailEnd", 0), row(path));
		return "";
	}

	private static String fileName(Service x) {
		return x.name.replaceAll("[^A-Za-z0-9]+", "_") + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
	}

	/** A small 24-bit BMP in the picture's shape, coloured after the service: a band of the name's colour. */
	static String bmp(File f, Service x) {
		int w = 96, h = Math.max(1, 96 * x.height / x.width), stride = (w * 3 + 3) & ~3;
		int colour = 0x404040 | (x.name.hashCode() & 0xBFBFBF);
		ByteBuffer b = ByteBuffer.allocate(54 + stride * h).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54);
		b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(stride * h)
				.putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = 0; y < h; y++) {
			int c = y > h / 3 && y < 2 * h / 3 ? colour : 0x202020;
			b.position(54 + y * stride);
			for (int i = 0; i < w; i++)
				b.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16));
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(b.array());
			out.close();
			return f.getPath();
		} catch (IOException e) {
			return "";
		}
	}

	// ---- events and helpers ----

	private void emit(Session s, String row, String payload) {
		final String[] args = {s.name, row, payload};
		post(new Runnable() {
			public void run() {
				CiplCallback cb;
				synchronized (Engine.this) {
					cb = callback;
				}
				if (cb != null)
					cb.eventCallback(args);
			}
		});
	}

	private static void post(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					faults.add(t);
					t.printStackTrace();
				}
			}
		});
	}

	/** Cells joined by tabs, each escaped as CSplitBlob reads them. */
	static String row(Object... cells) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			if (i > 0)
				sb.append('\t');
			sb.append(String.valueOf(cells[i]).replace("" + ESC, "" + ESC + ESC).replace("\t", ESC + "t")
					.replace("\n", ESC + "n"));
		}
		return sb.toString();
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(t);
	}

	private static String word(String s, int i) {
		String[] w = s.trim().split(" +");
		return i < w.length ? w[i] : "";
	}

	private static String unquote(String s) {
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	private static final class Fail extends RuntimeException {
		final String status;

		Fail(String status) {
			super(status, null, false, false);
			this.status = status;
		}
	}

	private static final class Session {
		final String name;
		final Handler handler = new Handler(Looper.getMainLooper());
		final Object scanToken = new Object(), eofToken = new Object(), epgToken = new Object(),
				signalToken = new Object();
		final Map<String, String> settings = new HashMap<String, String>();
		Tuner device;
		OnAir file;
		final List<Service> found = new ArrayList<Service>();
		final List<Service> list = new ArrayList<Service>();
		int current = -1, caudio, csubtitle = -1, play;
		long pos, playedAt, recStarted;
		boolean av, blocked, subtitleShown;
		Scan scan;
		File rec;
		Service recService;
		Object window, gingaWindow;

		Session(String name) {
			this.name = name;
			String[] defaults = {"mute", "0", "audiomode", "Stereo", "servicesort", "LCN", "video", "1", "subtitle",
					"0", "parentalage", "0", "parentalcontent", "none", "videocodecmode", "0", "recordfilelimit",
					"4096", "recordspace", "4096", "subtitlefontstyle", FONT_STYLES[0], "subtitlefontsize",
					FONT_SIZES[0], "subtitlefontcolor", "#FFFFFFFF", "subtitlewindowcolor", "#00000000",
					"subtitlebackgroundcolor", "#000000FF"};
			for (int i = 0; i < defaults.length; i += 2)
				settings.put(defaults[i], defaults[i + 1]);
		}
	}
}
