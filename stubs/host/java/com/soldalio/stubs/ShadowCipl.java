/*
 * Stands in for the natives of com.soldalio.cipl.Cipl (the engine library CiplJni): a Robolectric
 * shadow that hands them to the engine model (Engine). Library and manager handles are plain
 * counters; any library path loads.
 */
package com.soldalio.stubs;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(value = Cipl.class, isInAndroidSdk = false)
public class ShadowCipl {
	private static final int FAIL = 0x80004005;
	private static final Map<Long, Engine> managers = new HashMap<Long, Engine>();
	private static long handles;

	private static synchronized Engine engine(long manager) {
		return managers.get(manager);
	}

	@Implementation
	protected long NLoadLibrary(String name) {
		synchronized (ShadowCipl.class) {
			return ++handles;
		}
	}

	@Implementation
	protected int NFreeLibrary(long library) {
		return 0;
	}

	@Implementation
	protected long NCreateManager(long library) {
		synchronized (ShadowCipl.class) {
			managers.put(++handles, new Engine());
			return handles;
		}
	}

	@Implementation
	protected int NDestroyManager(long manager) {
		synchronized (ShadowCipl.class) {
			return managers.remove(manager) != null ? 0 : FAIL;
		}
	}

	@Implementation
	protected int NOpenManager(long manager, int dispId, int escape) {
		return engine(manager) != null ? 0 : FAIL;
	}

	@Implementation
	protected int NCloseManager(long manager) {
		return engine(manager) != null ? 0 : FAIL;
	}

	@Implementation
	protected int NSetEventCallback(long manager, CiplCallback callback) {
		Engine e = engine(manager);
		if (e == null)
			return FAIL;
		e.setCallback(callback);
		return 0;
	}

	@Implementation
	protected int NSetWindow(long manager, String session, Object window) {
		Engine e = engine(manager);
		return e != null && e.setWindow(session, window, false) ? 0 : FAIL;
	}

	@Implementation
	protected int NSetDisplayWindow(String display, long manager, String session, Object parent) {
		Engine e = engine(manager);
		return e != null && e.setWindow(session, parent, true) ? 0 : FAIL;
	}

	@Implementation
	protected String NGetMgrEnv(long manager, String key) {
		Engine e = engine(manager);
		return e == null ? null : e.getEnv(key);
	}

	@Implementation
	protected int NSetMgrEnv(long manager, String key, String value) {
		Engine e = engine(manager);
		if (e == null)
			return FAIL;
		e.setEnv(key, value);
		return 0;
	}

	@Implementation
	protected int NCreateSession(long manager, String name, int attr) {
		Engine e = engine(manager);
		return e != null && e.createSession(name) ? 0 : FAIL;
	}

	@Implementation
	protected int NDestroySession(long manager, String name) {
		Engine e = engine(manager);
		return e != null && e.destroySession(name) ? 0 : FAIL;
	}

	@Implementation
	protected String[] NExecute(long manager, String dev, String cmd) {
		Engine e = engine(manager);
		return e == null ? new String[]{Engine.EUNEXPECTED, "", ""} : e.execute(dev, cmd);
	}

	@Implementation
	protected void NPrint(String text) {
	}
}
