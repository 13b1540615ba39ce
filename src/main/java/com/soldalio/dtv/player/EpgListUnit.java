/*
 * Hard-coded sample programme guide made of two tables: channel entries with a playing flag, and
 * rows of timed events built from GregorianCalendar start and end values. Both tables are public
 * instance fields filled by their initializers, so each new EpgListUnit builds fresh objects, and
 * callers read or change the arrays directly. EvtListData is a static nested holder and can be
 * created anywhere. ChListData is an inner class, so it needs an enclosing EpgListUnit, which the
 * chlist_data initializer supplies through this. No method here sorts, validates or looks anything
 * up.
 */
package com.soldalio.dtv.player;

import java.util.GregorianCalendar;

/**
 * The two tables line up only by count: evtlist_data has 15 rows and chlist_data has 15 entries
 * numbered 0 to 14. Row i of events can therefore be paired with chlist_data[i] by index, and
 * nothing in the class links them otherwise.
 */
public class EpgListUnit {

	/**
	 * Rows 5 to 9 and rows 10 to 14 repeat rows 0 to 4 exactly, so the channel value inside a row
	 * equals the row index modulo 5 (row 7 holds channel 2). Within each row, every event starts
	 * one minute after the previous one ends, as with 6:30 then 6:31. Each row's first event
	 * starts late on day 24 and its last ends early on day 26. Rows 2, 7 and 12 hold five events
	 * and the others hold four, so the inner array lengths differ.
	 */
	public EvtListData evtlist_data[][] = {
		{
			new EvtListData(0, "NEWS ASIA", new GregorianCalendar(2011,04,24, 23, 58),
		            new GregorianCalendar(2011, 04, 25, 6, 30)),

			new EvtListData(0, "LEARNING CHINESE", new GregorianCalendar(2011,04,25, 6, 31),
		            new GregorianCalendar(2011, 04, 25, 13, 58)),

			new EvtListData(0, "DOCUMENTARY", new GregorianCalendar(2011,04,25, 13, 59),
		            new GregorianCalendar(2011, 04, 25, 19, 31)),

			new EvtListData(0, "KUNGFU", new GregorianCalendar(2011,04,25, 19, 32),
		            new GregorianCalendar(2011, 04, 26, 00, 59)),


		},

		{
			new EvtListData(1, "ShouShou", new GregorianCalendar(2011,04,24, 23, 30),
		            new GregorianCalendar(2011, 04, 25, 03, 50)),

			new EvtListData(1, "YanFengJiao", new GregorianCalendar(2011,04,25, 03, 51),
		            new GregorianCalendar(2011, 04, 25, 12, 28)),

			new EvtListData(1, "Feng Sister", new GregorianCalendar(2011,04,25, 12, 29),
		            new GregorianCalendar(2011, 04, 25, 18, 46)),

			new EvtListData(1, "FuRong Sister", new GregorianCalendar(2011,04,25, 18, 47),
		            new GregorianCalendar(2011, 04, 26, 01, 29)),

		},

		{
			new EvtListData(2, "CULTURE EXPRESS", new GregorianCalendar(2011,04,24, 23, 22),
		            new GregorianCalendar(2011, 04, 25, 11, 35)),

			new EvtListData(2, "AROUND CHINA", new GregorianCalendar(2011,04,25, 11, 36),
		            new GregorianCalendar(2011, 04, 25, 16, 22)),

			new EvtListData(2, "CCTV NEWS", new GregorianCalendar(2011,04,25, 16, 23),
		            new GregorianCalendar(2011, 04, 25, 20, 36)),

			new EvtListData(2, "CENTRE STAGE", new GregorianCalendar(2011,04,25, 20, 37),
		            new GregorianCalendar(2011, 04, 25, 23, 20)),

			new EvtListData(2, "CENTRE STAGE", new GregorianCalendar(2011,04,25, 23, 21),
		            new GregorianCalendar(2011, 04, 26, 01, 50)),


		},

		{
			new EvtListData(3, "China News", new GregorianCalendar(2011,04,24, 22, 50),
		            new GregorianCalendar(2011, 04, 25, 03, 40)),

			new EvtListData(3, "WORLD WIDE WATCH", new GregorianCalendar(2011,04,25, 03, 41),
		            new GregorianCalendar(2011, 04, 25, 13, 50)),

			new EvtListData(3, "AROUND CHINA 30", new GregorianCalendar(2011,04,25, 13, 51),
		            new GregorianCalendar(2011, 04, 25, 17, 20)),

			new EvtListData(3, "FINANCIAL REPORT", new GregorianCalendar(2011,04,25, 17, 21),
		            new GregorianCalendar(2011, 04, 26, 00, 30)),

		},

		{
			new EvtListData(4, "SPORTSCENE", new GregorianCalendar(2011,04,24, 23, 10),
		            new GregorianCalendar(2011, 04, 25, 02, 10)),

			new EvtListData(4, "NEWS ASIA", new GregorianCalendar(2011,04,25, 02, 11),
		            new GregorianCalendar(2011, 04, 25, 8, 29)),

			new EvtListData(4, "CULTURE EXPRESS", new GregorianCalendar(2011,04,25, 8, 30),
		            new GregorianCalendar(2011, 04, 25, 16, 55)),

			new EvtListData(4, "CHINESE COOKING", new GregorianCalendar(2011,04,25, 16, 56),
		            new GregorianCalendar(2011, 04, 26, 00, 30)),

		},
		{
			new EvtListData(0, "NEWS ASIA", new GregorianCalendar(2011,04,24, 23, 58),
		            new GregorianCalendar(2011, 04, 25, 6, 30)),

			new EvtListData(0, "LEARNING CHINESE", new GregorianCalendar(2011,04,25, 6, 31),
		            new GregorianCalendar(2011, 04, 25, 13, 58)),

			new EvtListData(0, "DOCUMENTARY", new GregorianCalendar(2011,04,25, 13, 59),
		            new GregorianCalendar(2011, 04, 25, 19, 31)),

			new EvtListData(0, "KUNGFU", new GregorianCalendar(2011,04,25, 19, 32),
		            new GregorianCalendar(2011, 04, 26, 00, 59)),


		},

		{
			new EvtListData(1, "ShouShou", new GregorianCalendar(2011,04,24, 23, 30),
		            new GregorianCalendar(2011, 04, 25, 03, 50)),

			new EvtListData(1, "YanFengJiao", new GregorianCalendar(2011,04,25, 03, 51),
		            new GregorianCalendar(2011, 04, 25, 12, 28)),

			new EvtListData(1, "Feng Sister", new GregorianCalendar(2011,04,25, 12, 29),
		            new GregorianCalendar(2011, 04, 25, 18, 46)),

			new EvtListData(1, "FuRong Sister", new GregorianCalendar(2011,04,25, 18, 47),
		            new GregorianCalendar(2011, 04, 26, 01, 29)),

		},

		{
			new EvtListData(2, "CULTURE EXPRESS", new GregorianCalendar(2011,04,24, 23, 22),
		            new GregorianCalendar(2011, 04, 25, 11, 35)),

			new EvtListData(2, "AROUND CHINA", new GregorianCalendar(2011,04,25, 11, 36),
		            new GregorianCalendar(2011, 04, 25, 16, 22)),

			new EvtListData(2, "CCTV NEWS", new GregorianCalendar(2011,04,25, 16, 23),
		            new GregorianCalendar(2011, 04, 25, 20, 36)),

			new EvtListData(2, "CENTRE STAGE", new GregorianCalendar(2011,04,25, 20, 37),
		            new GregorianCalendar(2011, 04, 25, 23, 20)),

			new EvtListData(2, "CENTRE STAGE", new GregorianCalendar(2011,04,25, 23, 21),
		            new GregorianCalendar(2011, 04, 26, 01, 50)),


		},

		{
			new EvtListData(3, "China News", new GregorianCalendar(2011,04,24, 22, 50),
		            new GregorianCalendar(2011, 04, 25, 03, 40)),

			new EvtListData(3, "WORLD WIDE WATCH", new GregorianCalendar(2011,04,25, 03, 41),
		            new GregorianCalendar(2011, 04, 25, 13, 50)),

			new EvtListData(3, "AROUND CHINA 30", new GregorianCalendar(2011,04,25, 13, 51),
		            new GregorianCalendar(2011, 04, 25, 17, 20)),

			new EvtListData(3, "FINANCIAL REPORT", new GregorianCalendar(2011,04,25, 17, 21),
		            new GregorianCalendar(2011, 04, 26, 00, 30)),

		},

		{
			new EvtListData(4, "SPORTSCENE", new GregorianCalendar(2011,04,24, 23, 10),
		            new GregorianCalendar(2011, 04, 25, 02, 10)),

			new EvtListData(4, "NEWS ASIA", new GregorianCalendar(2011,04,25, 02, 11),
		            new GregorianCalendar(2011, 04, 25, 8, 29)),

			new EvtListData(4, "CULTURE EXPRESS", new GregorianCalendar(2011,04,25, 8, 30),
		            new GregorianCalendar(2011, 04, 25, 16, 55)),

			new EvtListData(4, "CHINESE COOKING", new GregorianCalendar(2011,04,25, 16, 56),
		            new GregorianCalendar(2011, 04, 26, 00, 30)),

		},

		{
			new EvtListData(0, "NEWS ASIA", new GregorianCalendar(2011,04,24, 23, 58),
		            new GregorianCalendar(2011, 04, 25, 6, 30)),

			new EvtListData(0, "LEARNING CHINESE", new GregorianCalendar(2011,04,25, 6, 31),
		            new GregorianCalendar(2011, 04, 25, 13, 58)),

			new EvtListData(0, "DOCUMENTARY", new GregorianCalendar(2011,04,25, 13, 59),
		            new GregorianCalendar(2011, 04, 25, 19, 31)),

			new EvtListData(0, "KUNGFU", new GregorianCalendar(2011,04,25, 19, 32),
		            new GregorianCalendar(2011, 04, 26, 00, 59)),


		},

		{
			new EvtListData(1, "ShouShou", new GregorianCalendar(2011,04,24, 23, 30),
		            new GregorianCalendar(2011, 04, 25, 03, 50)),

			new EvtListData(1, "YanFengJiao", new GregorianCalendar(2011,04,25, 03, 51),
		            new GregorianCalendar(2011, 04, 25, 12, 28)),

			new EvtListData(1, "Feng Sister", new GregorianCalendar(2011,04,25, 12, 29),
		            new GregorianCalendar(2011, 04, 25, 18, 46)),

			new EvtListData(1, "FuRong Sister", new GregorianCalendar(2011,04,25, 18, 47),
		            new GregorianCalendar(2011, 04, 26, 01, 29)),

		},

		{
			new EvtListData(2, "CULTURE EXPRESS", new GregorianCalendar(2011,04,24, 23, 22),
		            new GregorianCalendar(2011, 04, 25, 11, 35)),

			new EvtListData(2, "AROUND CHINA", new GregorianCalendar(2011,04,25, 11, 36),
		            new GregorianCalendar(2011, 04, 25, 16, 22)),

			new EvtListData(2, "CCTV NEWS", new GregorianCalendar(2011,04,25, 16, 23),
		            new GregorianCalendar(2011, 04, 25, 20, 36)),

			new EvtListData(2, "CENTRE STAGE", new GregorianCalendar(2011,04,25, 20, 37),
		            new GregorianCalendar(2011, 04, 25, 23, 20)),

			new EvtListData(2, "CENTRE STAGE", new GregorianCalendar(2011,04,25, 23, 21),
		            new GregorianCalendar(2011, 04, 26, 01, 50)),


		},

		{
			new EvtListData(3, "China News", new GregorianCalendar(2011,04,24, 22, 50),
		            new GregorianCalendar(2011, 04, 25, 03, 40)),

			new EvtListData(3, "WORLD WIDE WATCH", new GregorianCalendar(2011,04,25, 03, 41),
		            new GregorianCalendar(2011, 04, 25, 13, 50)),

			new EvtListData(3, "AROUND CHINA 30", new GregorianCalendar(2011,04,25, 13, 51),
		            new GregorianCalendar(2011, 04, 25, 17, 20)),

			new EvtListData(3, "FINANCIAL REPORT", new GregorianCalendar(2011,04,25, 17, 21),
		            new GregorianCalendar(2011, 04, 26, 00, 30)),

		},

		{
			new EvtListData(4, "SPORTSCENE", new GregorianCalendar(2011,04,24, 23, 10),
		            new GregorianCalendar(2011, 04, 25, 02, 10)),

			new EvtListData(4, "NEWS ASIA", new GregorianCalendar(2011,04,25, 02, 11),
		            new GregorianCalendar(2011, 04, 25, 8, 29)),

			new EvtListData(4, "CULTURE EXPRESS", new GregorianCalendar(2011,04,25, 8, 30),
		            new GregorianCalendar(2011, 04, 25, 16, 55)),

			new EvtListData(4, "CHINESE COOKING", new GregorianCalendar(2011,04,25, 16, 56),
		            new GregorianCalendar(2011, 04, 26, 00, 30)),

		},

	};


	/**
	 * Plain record of one scheduled event; because it is static, it carries no reference to the
	 * EpgListUnit that built it.
	 */
	public static class EvtListData
	{
		/**
		 * Channel number of the event; for rows 5 to 14 of evtlist_data it names a different
		 * chlist_data entry than the row's own index.
		 */
		public int channel;
		public String evt_name;
		/**
		 * The month argument of GregorianCalendar is zero-based, so 04 is the fifth month. Numbers
		 * with a leading zero are Java octal literals: 00 to 07 equal their decimal values, while
		 * 08 or 09 would not compile, so hours 8 and 9 must be written without the zero.
		 */
		public GregorianCalendar startTime;
		/**
		 * Because the next event starts one minute after this end, a time such as 6:30:30 falls
		 * inside no event's start-to-end range.
		 */
		public GregorianCalendar endTime;

		public EvtListData(int ch, final String name,final GregorianCalendar start, final GregorianCalendar end)
		{
			channel = ch;
			evt_name =  name;
			// The calendar references are stored as given, not copied, so a later set or add on
			// the caller's calendar also moves this event; the table's own calendars are created
			// inline and have no other holder.
			startTime = start;
			endTime = end;
		}
	}

	/**
	 * Fifteen channels whose chNo equals their array index, so chlist_data[n].chNo is n; only
	 * entries 1, 6 and 11 start with isPlaying true. Being an instance field initializer, it can
	 * call the inner ChListData constructor, which needs this.
	 */
	public ChListData chlist_data[] = {
		new ChListData(0, "CCTV-1", false),
		new ChListData(1, "CCTV-2", true),
		new ChListData(2, "CCTV-3", false),
		new ChListData(3, "CCTV-4", false),
		new ChListData(4, "CCTV-5", false),
		new ChListData(5, "CCTV-6", false),

		new ChListData(6, "CCTV-7", true),
		new ChListData(7, "CCTV-8", false),
		new ChListData(8, "CCTV-9", false),
		new ChListData(9, "CCTV-10", false),
		new ChListData(10, "CCTV-11", false),

		new ChListData(11, "CCTV-12", true),
		new ChListData(12, "CCTV-13", false),
		new ChListData(13, "CCTV-14", false),
		new ChListData(14, "CCTV-15", false),
	};

	/**
	 * As a non-static inner class, code outside an EpgListUnit must create instances with
	 * outer.new ChListData(...), and each instance keeps a reference to its EpgListUnit.
	 */
	public class ChListData
	{
		public String chName;
		public int chNo;
		/**
		 * Plain mutable flag with no logic attached here; several entries can be true at once, as
		 * the table shows.
		 */
		public boolean isPlaying;

		/**
		 * The parameter order is number, name, flag, which differs from the field declaration
		 * order; each field is set independently, so the order of the assignments does not matter.
		 */
		public ChListData(int no, String name, boolean playing) {
			chNo = no;
			chName = name;
			isPlaying = playing;
		}
	}

}
