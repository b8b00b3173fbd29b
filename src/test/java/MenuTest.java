/*
 * Walks the menu screens through Phone: choosing a pack and a level within the allowed range, the
 * instruction and about texts, progress kept across a new MIDlet instance, and exit. Screens are
 * awaited by class name and driven by their own commands.
 */
import java.io.FileInputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
  private final Phone phone = new Phone("--usesystemclassloader");
  private final VexedJ2MEMIDlet midlet = (VexedJ2MEMIDlet) phone.midlet;

  /**
   * Text and about screens are Forms whose first item is a StringItem.
   */
  private String text(String screen) throws Exception {
    return ((StringItem) ((Form) phone.await(screen)).get(0)).getText();
  }

  @Test
  public void chooseLevelTakesAPackAndAnAllowedLevel() throws Exception {
    List menu = phone.menu();
    // Marks the third pack complete so its editor allows every level.
    midlet.levelPacks[2].levelsCompleted = 60;
    phone.select("Choose level");
    List packs = (List) phone.await("ChoosePackScreen");
    // Each entry is the pack name, then completed/total levels.
    assertEquals("Variety4\n   0/60", packs.getString(0));
    assertEquals("Variety6\n   60/60", packs.getString(2));
    phone.select("Variety6");
    assertEquals("Level (max 60):", phone.await("LevelPackEditor").getTitle());
    phone.command("Back");
    assertSame(packs, phone.await("ChoosePackScreen"));
    phone.select("Variety5");
    TextBox box = (TextBox) phone.await("LevelPackEditor");
    // With none completed, only level 1 is allowed.
    assertEquals("Level (max 1):", box.getTitle());
    // Empty, zero and too-high input each raise the same alert, and its OK returns to the same
    // box.
    for (String bad : new String[] {"", "0", "2"}) {
      box.setString(bad);
      phone.command("OK");
      assertEquals("Insert number between 1 and 1",
          ((Alert) phone.await("javax.microedition.lcdui.Alert")).getString());
      phone.command("OK");
      assertSame(box, phone.await("LevelPackEditor"));
    }
    box.setString("1");
    phone.command("OK");
    phone.await("CloseableCanvas");
    // Packs are indexed from zero in list order, so Variety5 is 1.
    assertEquals(1, midlet.getPack());
    assertEquals("Variety5:1", menu.getTitle());
    phone.command("Back");
    phone.await("MainMenu");
    phone.select("Choose level");
    phone.await("ChoosePackScreen");
    phone.command("Back");
    // Back from the pack list returns the same menu instance.
    assertSame(menu, phone.await("MainMenu"));
  }

  @Test
  public void instructionsNameTheDeviceKeys() throws Exception {
    phone.menu();
    phone.select("Instructions");
    String text = text("TextScreen");
    // The key names in the text come from the emulated device, here SELECT, 1 and 3.
    assertTrue(text, text.contains("one with SELECT and"));
    assertTrue(text, text.contains("by pressing 1."));
    assertTrue(text, text.contains("hold 3 to see"));
    phone.command("Back");
    phone.await("MainMenu");
  }

  @Test
  public void aboutShowsTheSuiteAttributes() throws Exception {
    phone.menu();
    phone.select("About");
    // This is the same manifest Phone passes as JAD properties, so the text is checked against the
    // suite's own attributes.
    Attributes suite = new Manifest(new FileInputStream(Phone.ATTRIBUTES)).getMainAttributes();
    assertEquals("Version " + suite.getValue("MIDlet-Version") + "\nby " + suite.getValue("MIDlet-Vendor")
        + "\n" + suite.getValue("MIDlet-Description"), text("TextScreen"));
    phone.command("Back");
    phone.await("MainMenu");
  }

  @Test
  public void progressIsStoredAndReadBackByANewStart() throws Exception {
    phone.menu();
    phone.select("Choose level");
    phone.await("ChoosePackScreen");
    phone.select("Variety5");
    ((TextBox) phone.await("LevelPackEditor")).setString("1");
    phone.command("OK");
    phone.await("CloseableCanvas");
    GameManager game = (GameManager) Phone.get(midlet, "gameManager");
    // Solving Variety5's level 1 stores the progress.
    Phone.field(game, "remain").setInt(game, 0);
    Phone.poll("level 2's board", () -> game.getTileType(5, 1) == 2);
    // A second MIDlet reads the stored progress when built: level 2 in the title, one level done
    // in the pack list.
    VexedJ2MEMIDlet again = new VexedJ2MEMIDlet();
    assertEquals("Variety5:2", ((List) Phone.get(again, "mainMenu")).getTitle());
    assertEquals("Variety5\n   1/60", new ChoosePackScreen(again, null).getString(1));
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    phone.menu();
    GameManager game = phone.restart();
    phone.command("Back");
    phone.await("MainMenu");
    phone.command("Exit");
    // Waits until the bridge no longer reports this MIDlet, then checks that the game's animation
    // thread was cleared.
    Phone.poll("exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    assertNull(Phone.get(game, "animationThread"));
  }
}
