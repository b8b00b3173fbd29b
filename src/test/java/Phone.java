/*
 * Starts the suite in MicroEmulator's headless host and then acts on whatever Display currently
 * shows. await, hold and the tests' own checks all wait through poll; select, command and key call
 * the screen's listeners and key methods directly, and the reflection helpers reach private or
 * non-public members.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the suite as the phone does, in MicroEmulator's headless host, and acts as its user.
 */
class Phone {
  /**
   * Given to the host as JAD properties; MenuTest reads it too.
   */
  static final String ATTRIBUTES = "target/suite/MANIFEST.MF";

  final MIDlet midlet;

  Phone(String... hostArgs) {
    ArrayList<String> args = new ArrayList<String>(Arrays.asList(hostArgs));
    args.addAll(Arrays.asList("--propertiesjad", ATTRIBUTES, "VexedJ2MEMIDlet"));
    Headless.main(args.toArray(new String[0]));
    // Read once Headless.main returns.
    midlet = MIDletBridge.getCurrentMIDlet();
  }

  Displayable shown() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits, within a bound, for a value that is neither null nor false. */
  static <T> T poll(String what, Callable<T> check) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    for (T value = check.call(); ; value = check.call()) {
      // Both null and Boolean.FALSE mean not yet; any other value, even Integer 0, is returned.
      if (value != null && !Boolean.FALSE.equals(value)) return value;
      // The check runs at least once before the deadline test, and fail throws, ending the loop
      // after about 10 s.
      if (System.currentTimeMillis() > end) fail("no " + what);
      Thread.sleep(2);
    }
  }

  Displayable await(final String className) throws Exception {
    return poll(className, () -> {
      Displayable d = shown();
      // Matches the full class name, so suite classes in the default package use bare names and
      // platform classes need their package.
      return d != null && d.getClass().getName().equals(className) ? d : null;
    });
  }

  List menu() throws Exception {
    await("SplashScreen");
    // Key -5 is pressed but not released.
    key(-5, true);
    return (List) await("MainMenu");
  }

  GameManager restart() throws Exception {
    select("Restart level");
    await("CloseableCanvas");
    return (GameManager) get(midlet, "gameManager");
  }

  void select(String item) throws Exception {
    List list = (List) shown();
    for (int i = 0; i < list.size(); i++) {
      // A prefix match lets a pack name find its two-line entry; the first match wins.
      if (list.getString(i).startsWith(item)) {
        list.setSelectedIndex(i, true);
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
        return;
      }
    }
    fail("no item " + item);
  }

  /** Gives the screen on show its own command of that label. */
  void command(String label) throws Exception {
    Displayable d = shown();
    // Read by reflection through call, which looks the methods up on Displayable itself.
    for (Object c : (Vector<?>) call(d, "getCommands")) {
      if (((Command) c).getLabel().equals(label)) {
        ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
        return;
      }
    }
    fail("no command " + label);
  }

  void key(int keyCode, boolean down) throws Exception {
    Displayable d = shown();
    // getMethod sees only public methods, so the shown class must make its key handlers public.
    Method m = d.getClass().getMethod(down ? "keyPressed" : "keyReleased", int.class);
    m.setAccessible(true);
    m.invoke(d, keyCode);
  }

  /** Holds a game action's key until the game has acted on it. */
  void hold(int gameAction, Callable<Boolean> done) throws Exception {
    int keyCode = ((Canvas) shown()).getKeyCode(gameAction);
    key(keyCode, true);
    poll("effect of game action " + gameAction, done);
    key(keyCode, false);
  }

  private static Object call(Displayable d, String name) throws Exception {
    Method m = Displayable.class.getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(d);
  }

  static Field field(Object o, String name) throws Exception {
    // Only fields declared by the object's own class are found, not inherited ones.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static Object get(Object o, String name) throws Exception {
    return field(o, name).get(o);
  }
}
