/*
 * Wraps one CIPL session id and turns each player operation into a text command sent through the
 * shared Cipl object's execute. For example, play sends "play" and start(signal, channel) sends
 * "start <signal> <channel>". Each reply is a string array: element 0 is the status, which becomes
 * a CiplError, and element 1 carries the payload for the get, getrange, getarray and show queries.
 * A cache path set by setCachePath and cleared by closeSource gates the frequency scans, region
 * scans, store and restore, which re-send it before each command. Surface and display windows go
 * through separate Cipl calls rather than text commands.
 */
package com.soldalio.cipl;

//
// Session to handle CIPL
//
public class CiplSession
{
	private Cipl m_cipl;		// CIPL class
	private String m_session;	// session id
	/**
	 * Passed unchanged to CSplitBlob for every string, array and show reply this session decodes.
	 */
	private char m_escape;		// escape char to decode blob value
	/**
	 * Null until setCachePath; while null, every cache-dependent scan call returns
	 * CI_EACCESSDENIED without sending anything.
	 */
	private String m_cachePath;	// path to save scan data

	//
	// create session
	//
	public CiplSession(String session, Cipl cipl, char escape)
	{
		m_cipl = cipl;
		m_session = session;
		m_escape = escape;
		m_cachePath = null;
	}

	//
	// open source to play
	//
	public CiplError openSource(String type, String source)
	{
		// Arguments are joined with single spaces, e.g. openSource("file", "/a.ts") sends "open
		// file /a.ts".
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "open " + type + " " + source));
	}

	//
	// close source
	//
	public CiplError closeSource()
	{
		// Cleared before the close command is sent, so the path is dropped even if closing fails
		// and must be set again before the next scan.
		m_cachePath = null;
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "close"));
	}

	//
	// set displaying surface window
	//
	public CiplError setSurface(Object window)
	{
		// The window object goes to Cipl directly instead of through a text command.
		return m_cipl.setWindow(m_session, window);
	}

	//
	// start playing
	//
	public CiplError play()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "play"));
	}

	//
	// pause playing
	//
	public CiplError pause()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "pause"));
	}

	//
	// resume playing
	//
	public CiplError resume()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "resume"));
	}

	//
	// stop playing
	//
	public CiplError stop()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stop"));
	}

	//
	// start target
	//
	public CiplError start(String target)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "start " + target));
	}

	//
	// start target with an argument
	//
	public CiplError start(String signal, String channel)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "start " + signal + " " + channel));
	}

	//
	// stop target
	//
	public CiplError stop(String target)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stop " + target));
	}

	//
	// set cache path to save scan data
	//
	public CiplError setCachePath(String path)
	{
		m_cachePath = path;
		// The path is stored even when the set command fails, so later scan calls still pass the
		// gate and re-send it.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + path));
	}

	//
	// start scan on 'frequency' range
	//
	public CiplError startScanFrequency(int begin, int end, int step)
	{
		// Without a stored path nothing is sent to the session.
		if (m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		// The stored path is re-sent before the scan and this result is discarded; only the scan's
		// status is returned. For begin 100, end 200, step 10 the second command is "startscan 100
		// 200 10".
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan " + begin + " " + end + " " + step));
	}

	//
	// re-start scan on 'frequency' range
	//
	public CiplError startReScanFrequency(int begin, int end, int step)
	{
		if (m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		// Same steps as startScanFrequency, but the command word is startrescan.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startrescan " + begin + " " + end + " " + step));
	}

	//
	// start scan on 'region' range
	//
	public CiplError startScanRegion(int begin, int end)
	{
		if (m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		// Region scans send two numbers after the word region, e.g. "startscan region 3 7".
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan region " + begin + " " + end));
	}

	//
	// re-start scan on 'region' range
	//
	public CiplError startReScanRegion(int begin, int end)
	{
		if (m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startrescan region " + begin + " " + end));
	}

	//
	// start scan from file
	//
	public CiplError startScanFile()
	{
		// Unlike the other scan starts, this needs no cache path and does not re-send it.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan file"));
	}

	//
	// stop scan
	//
	public CiplError stopScan()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stopscan"));
	}

	//
	// save scan data
	//
	public CiplError storeScan()
	{
		if (m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		// The same stored path is both re-sent as syscachepath and given as the storescan
		// argument.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "storescan " + m_cachePath));
	}

	//
	// restore scan data
	//
	public CiplError restoreScan()
	{
		if (m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		// Reads from the same stored path that storeScan writes to.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "restorescan " + m_cachePath));
	}

	//
	// wait for target
	//
	public CiplError waitFor(String target)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "wait " + target));
	}

	//
	// wait for target until timeout
	//
	public CiplError waitFor(String target, int timeout)
	{
		// The timeout is appended as a decimal number, e.g. "wait X 500".
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "wait " + target + " " + timeout));
	}

	//
	// select item of given type
	//
	public CiplError select(String type, int program)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "select " + type + " " + program));
	}

	//
	// get data
	//
	public Integer getValue(String name)
	{
		// On a failed status 0 is returned, so callers see the same value for a failed read and a
		// stored 0.
		String[] data = m_cipl.execute(m_session, "get " + name);
		CiplError error = CiplError.getError(data[0]);
		if (error.failed())
			return 0;
		return Integer.parseInt(data[1]);
	}

	//
	// set data value
	//
	public CiplError setValue(String name, int value)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set " + name + " " + value));
	}

	/**
	 * Reads like getValue but returns null on failure and unescapes the payload with m_escape
	 * instead of parsing it.
	 */
	public String getString(String name)
	{
		String[] data = m_cipl.execute(m_session, "get " + name);
		CiplError error = CiplError.getError(data[0]);
		if (error.failed())
			return null;
		return CSplitBlob.unescapeString(data[1], m_escape);
	}

	//
	// set data value
	//
	public CiplError setString(String name, String string)
	{
		// The string is appended as given, with no escaping.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set " + name + " " + string));
	}

	/**
	 * Sends getrange and expects three tab-separated integers in reply order, e.g. "0\t100\t1"
	 * gives {0, 100, 1}; a failed status or any other field count returns null.
	 */
	public int[] getRange(String name)
	{
		String[] data = m_cipl.execute(m_session, "getrange " + name);
		CiplError error = CiplError.getError(data[0]);
		if (error.failed())
			return null;
		String[] array = data[1].split("\t");
		if (array.length != 3)
			return null;
		int[] result = new int[3];
		result[0] = Integer.parseInt(array[0]);
		result[1] = Integer.parseInt(array[1]);
		result[2] = Integer.parseInt(array[2]);
		return result;
	}

	/**
	 * Same as getString but the command word is getarray.
	 */
	public String getArray(String name)
	{
		String[] data = m_cipl.execute(m_session, "getarray " + name);

		CiplError error = CiplError.getError(data[0]);
		if (error.failed())
			return null;
		return CSplitBlob.unescapeString(data[1], m_escape);
	}

	//
	// set data value
	//
	public CiplError setArray(String name, String string)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "setarray " + name + " " + string));
	}

	/**
	 * Only the exact text "ginga display window" is handled, routed to setDisplayWindow with
	 * "ginga"; any other object returns null rather than a CiplError.
	 */
	public CiplError setObject(String object, Object window)
	{
		if (object.equals("ginga display window"))
			return m_cipl.setDisplayWindow("ginga", m_session, window);
		return null;
	}

	//
	// adjust data value
	//
	public CiplError adjustValue(String name, int value)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "adjust " + name + " " + value));
	}

	//
	// take snapshot
	//
	public CiplError snapshot(String target)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "snapshot " + target));
	}

	//
	// take snapshot
	//
	public CiplError snapshot(String target, String image)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "snapshot " + target + " " + image));
	}

	//
	// show target info
	//
	public CSplitBlob show(String target)
	{
		String[] data = m_cipl.execute(m_session, "show " + target);
		if (m_cipl.convertReturnToError(data).failed() )
			return null;
		// An empty payload also yields null, so a non-null result always wraps some text.
		if (data[1].length()<=0)
			return null;
		return new CSplitBlob(data[1], m_escape);
	}

	//
	// show target info
	//
	public CSplitBlob show(String target, String detail)
	{
		String[] data = m_cipl.execute(m_session, "show " + target + " " + detail);
		if (m_cipl.convertReturnToError(data).failed() )
			return null;
		// Unlike show(target), an empty payload still produces a CSplitBlob.
		return new CSplitBlob(data[1], m_escape);
	}

	//
	// start signal test through certain frequency duration
	//
	public CiplError startSignalTest(int begin, int end)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startsignaltest " + begin + " " + end));
	}

	//
	// stop signal test
	//
	public CiplError stopSignalTest()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stopsignaltest"));
	}

	//
	// execute raw command
	//
	public String[] execute(String command)
	{
		// Returns the raw reply array, with no status conversion or unescaping.
		return m_cipl.execute(m_session, command);
	}
}
