import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator (headless) and reaches the game's classes through its MIDlet class loader. */
public class GameRunner {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static void start() throws Exception {
		Thread t = new Thread() {
			public void run() {
				Headless.main(new String[] { "GameMIDlet" });
			}
		};
		t.setDaemon(true);
		t.start();
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("GameMIDlet did not start");
			Thread.sleep(50);
		}
	}

	public static Class type(String name) throws Exception {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	public static Object get(String cls, String field) throws Exception {
		return get(type(cls), null, field);
	}

	public static Object get(Object target, String field) throws Exception {
		return get(target.getClass(), target, field);
	}

	private static Object get(Class c, Object target, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	public static void set(String cls, String field, Object value) throws Exception {
		Field f = type(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Object call(Object target, String cls, String name, Object... args) throws Exception {
		Class c = target != null ? target.getClass() : type(cls);
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
		throw new NoSuchMethodException(name);
	}

	/** Presses and releases a key as the phone's keypad would. */
	public static void press(int key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		Thread.sleep(150);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		Thread.sleep(150);
	}

	/** Whether the game's thread is running inside the named method now. */
	public static boolean inside(String cls, String method) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(cls) && e.getMethodName().equals(method))
					return true;
		return false;
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}
