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
		while (target != null && c.getSuperclass() != null && !hasField(c, field))
			c = c.getSuperclass();
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	private static boolean hasField(Class c, String field) {
		for (Field f : c.getDeclaredFields())
			if (f.getName().equals(field))
				return true;
		return false;
	}

	public static void set(String cls, String field, Object value) throws Exception {
		Field f = type(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Sets a field of an object (declared in its class or a superclass). */
	public static void set(Object target, String field, Object value) throws Exception {
		Class c = target.getClass();
		while (!hasField(c, field))
			c = c.getSuperclass();
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	public static Object call(Object target, String cls, String name, Object... args) throws Exception {
		Class c = target != null ? target.getClass() : type(cls);
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// not m.invoke: after a few calls it defines an accessor class in the MIDlet class loader, which fails
					java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
					try {
						return (target != null ? h.bindTo(target) : h).invokeWithArguments(args);
					} catch (Exception | Error e) {
						throw e;
					} catch (Throwable t) {
						throw new RuntimeException(t);
					}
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

	/** Holds a key down for the given time, then releases it. */
	public static void hold(int key, long millis) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		Thread.sleep(millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		Thread.sleep(150);
	}

	/** Starts the game, answers the sound question with the given soft key and waits for the title menu. */
	public static void startToTitle(int soundKey) throws Exception {
		start();
		waitFor("the intro", () -> inside("IntroScreen", "runIntro"), 20000);
		long end = System.currentTimeMillis() + 20000;
		while ((Integer) get("IntroScreen", "sequenceCount") == 0) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the sound question");
			press(soundKey);
		}
		waitFor("the title menu", () -> inside("CharacterPanel", "runTitleLoop"), 60000);
	}

	/** Whether the player walks the map freely (no script, menu or dialog running). */
	public static boolean onMap() {
		return inside("GameMap", "runLoop") && !inside("GameMap", "enterMap") && !inside("GameMap", "showFirstFrame")
				&& !inside("GameMap", "triggerEvent") && !inside("CharacterPanel", "runScreen")
				&& !inside("CharacterPanel", "openPanel");
	}

	/** Presses fire (pages, toasts) until the game is inside the named CharacterPanel method, or back on the map for null. */
	public static void fireUntil(String method) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (method == null ? !onMap() : !inside("CharacterPanel", method)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + (method == null ? "the map" : method));
			press(FIRE);
		}
	}

	/** Stands next to the person at (x, y) of the map, talks, and picks {@code choice} of the menu that follows. */
	public static void talkAndChoose(int x, int y, int choice) throws Exception {
		Object player = get(get("GameState", "currentMap"), "playerSprite");
		set(player, "x", x);
		set(player, "y", y);
		waitFor("the new place", () -> ((int[]) get("GameState", "vars"))[20] == x && ((int[]) get("GameState", "vars"))[21] == y, 5000);
		long end = System.currentTimeMillis() + 30000;
		while (!inside("GameMap", "func37")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the menu");
			press(FIRE);
		}
		Thread.sleep(300);
		for (int i = 0; i < choice; i++)
			press(DOWN);
		press(FIRE);
	}

	/** From the title menu (cursor on "new game"): a new game, through the first visit's scenes, until the player walks. */
	public static void newGameToMap() throws Exception {
		press(FIRE);
		long end = System.currentTimeMillis() + 90000;
		while (!onMap()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the map");
			press(inside("CharacterPanel", "showPagedMessage") ? RIGHT_SOFT : FIRE);
		}
	}
}
