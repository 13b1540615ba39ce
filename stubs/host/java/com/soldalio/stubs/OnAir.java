/*
 * Stand-in for what a tuner receives: the on-air file read by the engine stand-in (Engine), by its
 * file tuner ("startscan file", "open file") and written by its recordings and stored scans.
 * The format is described in the README ("On-air file").
 */
package com.soldalio.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class OnAir {
	public final List<Tuner> tuners = new ArrayList<Tuner>();
	public final List<Region> regions = new ArrayList<Region>();
	public final List<Mux> muxes = new ArrayList<Mux>();
	/** Length of a recorded file in ms; 0 when the file is not a recording. */
	public long durationMs;
	/** The tuner's battery in percent, -1 for a tuner without one, and whether it is charging. */
	public int battery = -1;
	public boolean charging;

	/** One row of "show device": a tuner for one standard. */
	public static final class Tuner {
		public String name, kind, standard;
	}

	public static final class Region {
		public int countryId, id, firstKHz, lastKHz, bandwidthKHz;
		public String countryName, name;
	}

	public static final class Mux {
		public String standard;
		public int freqKHz, bandwidthKHz, strength, quality;
		public final List<Service> services = new ArrayList<Service>();
	}

	public static final class Service {
		public Mux mux;
		public int id, width, height;
		public String name, lcn;
		public boolean tv, free;
		public final List<Track> audio = new ArrayList<Track>();
		public final List<Track> subtitles = new ArrayList<Track>();
		public final List<Programme> programmes = new ArrayList<Programme>();
		/** The interactive service's DSM-CC messages ("Key:Value"), sent while it plays. */
		public final List<String> dsmcc = new ArrayList<String>();
	}

	public static final class Track {
		public String language, label;
	}

	public static final class Programme {
		/** Minute of the day for a daily programme, or -1 when it is on once, at {@link #at}. */
		public int dayMinute = -1;
		public long at;
		public int minutes, age;
		public String title, text;
	}

	public static OnAir read(File file) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			return parse(in);
		} finally {
			in.close();
		}
	}

	public static OnAir parse(Reader reader) throws IOException {
		OnAir air = new OnAir();
		BufferedReader in = new BufferedReader(reader);
		Mux mux = null;
		Service service = null;
		String line;
		int no = 0;
		while ((line = in.readLine()) != null) {
			no++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int sp = line.indexOf(' ');
			String key = sp < 0 ? line : line.substring(0, sp);
			String[] f = sp < 0 ? new String[0] : line.substring(sp + 1).split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			try {
				if (key.equals("tuner")) {
					for (int i = 2; i < f.length; i++) {
						Tuner t = new Tuner();
						t.name = f[0];
						t.kind = f[1];
						t.standard = f[i];
						air.tuners.add(t);
					}
				} else if (key.equals("region")) {
					Region r = new Region();
					r.countryId = Integer.parseInt(f[0]);
					r.countryName = f[1];
					r.id = Integer.parseInt(f[2]);
					r.name = f[3];
					r.firstKHz = Integer.parseInt(f[4]);
					r.lastKHz = Integer.parseInt(f[5]);
					r.bandwidthKHz = Integer.parseInt(f[6]);
					air.regions.add(r);
				} else if (key.equals("mux")) {
					mux = new Mux();
					mux.standard = f[0];
					mux.freqKHz = Integer.parseInt(f[1]);
					mux.bandwidthKHz = Integer.parseInt(f[2]);
					mux.strength = Integer.parseInt(f[3]);
					mux.quality = Integer.parseInt(f[4]);
					air.muxes.add(mux);
					service = null;
				} else if (key.equals("service")) {
					service = new Service();
					service.mux = mux;
					service.id = Integer.parseInt(f[0]);
					service.name = f[1];
					service.tv = f[2].equals("tv");
					service.lcn = f[3];
					service.free = f[4].equals("free");
					if (service.tv) {
						String[] size = f[5].split("x");
						service.width = Integer.parseInt(size[0]);
						service.height = Integer.parseInt(size[1]);
					}
					mux.services.add(service);
				} else if (key.equals("audio") || key.equals("subtitle")) {
					Track t = new Track();
					t.language = f[0];
					t.label = f[1];
					(key.equals("audio") ? service.audio : service.subtitles).add(t);
				} else if (key.equals("programme")) {
					Programme p = new Programme();
					if (f[0].indexOf('/') < 0) {
						String[] hm = f[0].split(":");
						p.dayMinute = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
					} else
						p.at = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(f[0]).getTime();
					p.minutes = Integer.parseInt(f[1]);
					p.age = Integer.parseInt(f[2]);
					p.title = f[3];
					p.text = f.length > 4 ? f[4] : "";
					service.programmes.add(p);
				} else if (key.equals("dsmcc")) {
					service.dsmcc.add(f[0]);
				} else if (key.equals("battery")) {
					air.battery = Integer.parseInt(f[0]);
					air.charging = f[1].equals("charging");
				} else if (key.equals("duration")) {
					air.durationMs = Long.parseLong(f[0]);
				} else {
					throw new IOException("unknown line");
				}
			} catch (IOException | RuntimeException | ParseException e) {
				throw new IOException("on-air file line " + no + ": " + line + " (" + e + ")", e);
			}
		}
		return air;
	}

	/** Writes services, grouped by their multiplex, and the duration; what a recording or a stored scan holds. */
	public static void write(File file, List<Service> services, long durationMs) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			Mux mux = null;
			for (Service s : services) {
				if (s.mux != mux) {
					mux = s.mux;
					line(out, "mux", mux.standard, mux.freqKHz, mux.bandwidthKHz, mux.strength, mux.quality);
				}
				line(out, "service", s.id, s.name, s.tv ? "tv" : "radio", s.lcn, s.free ? "free" : "pay",
						s.tv ? s.width + "x" + s.height : "-");
				for (Track t : s.audio)
					line(out, "audio", t.language, t.label);
				for (Track t : s.subtitles)
					line(out, "subtitle", t.language, t.label);
				for (Programme p : s.programmes)
					line(out, "programme", p.dayMinute < 0 ? new SimpleDateFormat("yyyy/MM/dd HH:mm").format(p.at)
							: String.format("%02d:%02d", p.dayMinute / 60, p.dayMinute % 60),
							p.minutes, p.age, p.title, p.text);
				for (String m : s.dsmcc)
					line(out, "dsmcc", m);
			}
			if (durationMs > 0)
				line(out, "duration", durationMs);
		} finally {
			out.close();
		}
	}

	private static void line(Writer out, String key, Object... fields) throws IOException {
		StringBuilder sb = new StringBuilder(key);
		for (int i = 0; i < fields.length; i++)
			sb.append(i == 0 ? " " : " | ").append(fields[i]);
		out.write(sb.append('\n').toString());
	}

	public List<Service> services() {
		List<Service> all = new ArrayList<Service>();
		for (Mux m : muxes)
			all.addAll(m.services);
		return all;
	}
}
