/*
 * Runs the suite with the Nokia classes in the MIDlet's own loader and checks the full-screen
 * canvas and its soft keys.
 */
import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The suite on a phone with Nokia's UI API: the stand-in beside the classes, in the MIDlet's own
 * class loader.
 */
public class NokiaTest {

  @Test
  public void nokiaCanvasFillsTheScreenAndItsSoftKeysGoBack() throws Exception {
    // These classes are not the test's own, so the canvas's fields are read by reflection as
    // Object rather than cast.
    Phone phone = new Phone("--appclasspath", "target/classes" + File.pathSeparator + "target/nokiaui");
    phone.menu();
    phone.select("Restart level");
    Canvas canvas = (Canvas) phone.await("NokiaCloseableCanvas");
    assertTrue(canvas.getHeight() > new CloseableCanvas("Back").getHeight());
    Object cursor = Phone.get(Phone.get(canvas, "delegate"), "cursor");
    phone.hold(Canvas.DOWN, () -> (Integer) Phone.get(cursor, "y") == 1);
    // Each soft key code opens the menu with Continue first, and Continue brings back the same
    // canvas.
    for (int softKey : new int[] {-6, -7, -5}) {
      phone.key(softKey, true);
      phone.key(softKey, false);
      List menu = (List) phone.await("MainMenu");
      assertEquals("Continue", menu.getString(0));
      phone.select("Continue");
      assertSame(canvas, phone.await("NokiaCloseableCanvas"));
    }
  }
}
