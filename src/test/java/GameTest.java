/*
 * Drives the game as a user would: each test starts a fresh emulated MIDlet, passes the splash
 * with menu(), opens the level with restart(), then holds keys until a poll sees their effect on
 * the board, the cursor or the shown screen. Private state is read, set or invoked by reflection,
 * and one test ticks a GameManager by hand.
 */
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The game on the standard canvas: level 1 of every shipped pack holds a block of type 1 on a
 * one-cell wall at the left of the bottom row, and its twin two columns to the right.
 */
public class GameTest {
  /**
   * Loading the suite with the test's own class loader is what lets the casts to suite classes
   * below succeed.
   */
  private final Phone phone = new Phone("--usesystemclassloader");
  private final VexedJ2MEMIDlet midlet = (VexedJ2MEMIDlet) phone.midlet;

  private static MyCursor cursor(GameManager game) throws Exception {
    return (MyCursor) Phone.get(game, "cursor");
  }

  @Test
  public void splashGivesWayToMenuOnAKey() throws Exception {
    // A splash image that failed to load leaves a white screen.
    SplashScreen splash = (SplashScreen) phone.await("SplashScreen");
    // paint draws over a screen first filled with the default black, so a white centre pixel can
    // only come from paint.
    Phone.field(splash, "image").set(splash, null);
    Image screen = Image.createImage(splash.getWidth(), splash.getHeight());
    screen.getGraphics().fillRect(0, 0, splash.getWidth(), splash.getHeight());
    splash.paint(screen.getGraphics());
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, splash.getWidth() / 2, splash.getHeight() / 2, 1, 1);
    assertEquals(0xffffff, rgb[0] & 0xffffff);
    // menu() presses key code -5 on the splash; the title joins the pack name and the level
    // number.
    assertEquals("Variety4:1", phone.menu().getTitle());
  }

  @Test
  public void splashGivesWayToMenuAfterFourSeconds() throws Exception {
    phone.await("SplashScreen");
    // With no key sent, the menu must appear within poll's ten-second bound.
    phone.await("MainMenu");
  }

  @Test
  public void restartLevelShowsTheLevelFromThePackFile() throws Exception {
    phone.menu();
    GameManager game = phone.restart();
    for (int row = 0; row < GameManager.ROWS; row++) {
      for (int col = 0; col < GameManager.COLS; col++) {
        boolean ring = row == 0 || col == 0 || row == GameManager.ROWS - 1 || col == GameManager.COLS - 1;
        // Wall 0 on the ring and at (6,1), type-1 blocks at (5,1) and (6,3), empty 9 elsewhere.
        int expected = ring || row == 6 && col == 1 ? 0 : row == 5 && col == 1 || row == 6 && col == 3 ? 1 : 9;
        assertEquals("cell " + row + "," + col, expected, game.getTileType(row, col));
      }
    }
  }

  @Test
  public void playingSolvesTheLevelAndLoadsTheNext() throws Exception {
    List menu = phone.menu();
    GameManager game = phone.restart();
    MyCursor cursor = cursor(game);
    // Cursor (x, y) grabs the tile at row y+1, column x+1, as this test and the undo test show, so
    // four rows down reaches the block at (5,1).
    for (int y = 1; y <= 4; y++) {
      final int to = y;
      phone.hold(Canvas.DOWN, () -> cursor.getY() == to);
    }
    phone.hold(Canvas.FIRE, () -> (Boolean) Phone.get(cursor, "isHolding"));
    phone.hold(Canvas.RIGHT, () -> game.getTileType(5, 2) == 1 && game.getTileType(5, 1) == 9);
    // The block drops beside its twin at (6,3) and the pair vanishes.
    Phone.poll("fall", () -> game.getTileType(6, 2) == 1 && game.getTileType(5, 2) == 9);
    Phone.poll("next level", () -> game.getTileType(5, 1) == 2);
    assertEquals(2, midlet.getLevel());
    assertEquals("Variety4:2", menu.getTitle());
  }

  @Test
  public void undoPutsBoardAndMovesBack() throws Exception {
    phone.menu();
    GameManager game = phone.restart();
    MyCursor cursor = cursor(game);
    phone.hold(Canvas.DOWN, () -> cursor.getY() == 5);
    phone.hold(Canvas.RIGHT, () -> cursor.getX() == 2);
    phone.hold(Canvas.FIRE, () -> (Boolean) Phone.get(cursor, "isHolding"));
    phone.hold(Canvas.LEFT, () -> game.getTileType(6, 2) == 1);
    assertEquals(1, (char) Phone.get(game, "moves"));
    // GAME_A undoes the slide: the block is back at (6,3) and the move count is zero.
    phone.hold(Canvas.GAME_A, () -> game.getTileType(6, 3) == 1);
    assertEquals(9, game.getTileType(6, 2));
    assertEquals(0, (char) Phone.get(game, "moves"));
  }

  @Test
  public void holdingGameBPaintsTheBlockCounts() throws Exception {
    phone.menu();
    phone.restart();
    CloseableCanvas canvas = (CloseableCanvas) phone.shown();
    Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    // Where the counts show block type 1, the board has an empty cell.
    Callable<Integer> firstCount = () -> {
      canvas.paint(image.getGraphics());
      int[] rgb = new int[1];
      // Samples an empty board cell, which stays white until the counts overlay covers it while
      // GAME_B is down.
      image.getRGB(rgb, 0, 1, canvas.getWidth() / 2 - 35, canvas.getHeight() / 2 - 15, 1, 1);
      return rgb[0] & 0xffffff;
    };
    assertEquals(0xffffff, (int) firstCount.call());
    phone.key(canvas.getKeyCode(Canvas.GAME_B), true);
    Phone.poll("block counts", () -> firstCount.call() != 0xffffff);
    phone.key(canvas.getKeyCode(Canvas.GAME_B), false);
    Phone.poll("board", () -> firstCount.call() == 0xffffff);
  }

  @Test
  public void backShowsMenuWithContinueWhichGoesOnWithTheGame() throws Exception {
    phone.menu();
    GameManager game = phone.restart();
    Displayable canvas = phone.shown();
    phone.command("Back");
    List menu = (List) phone.await("MainMenu");
    assertEquals("Continue", menu.getString(menu.getSelectedIndex()));
    phone.select("Continue");
    assertSame(canvas, phone.await("CloseableCanvas"));
    phone.hold(Canvas.DOWN, () -> cursor(game).getY() == 1);
  }

  @Test
  public void finishingTheLastLevelCongratulatesAndStartsThePackAgain() throws Exception {
    List menu = phone.menu();
    midlet.setLevel((byte) 60);
    GameManager game = phone.restart();
    // A zero remain makes the game count the level as solved.
    Phone.field(game, "remain").setInt(game, 0);
    Phone.poll("level 1's board", () -> game.getTileType(5, 1) == 1);
    assertEquals("Congratulations", phone.await("TextScreen").getTitle());
    assertEquals(1, midlet.getLevel());
    assertEquals(60, midlet.levelPacks[0].levelsCompleted);
    assertEquals("Variety4:1", menu.getTitle());
    phone.command("Back");
    phone.await("MainMenu");
  }

  @Test
  public void pauseAndResumeByThePhoneKeepTheGame() throws Exception {
    phone.menu();
    GameManager game = phone.restart();
    Displayable canvas = phone.shown();
    midlet.pauseApp();
    midlet.startApp();
    assertSame(canvas, phone.shown());
    phone.hold(Canvas.DOWN, () -> cursor(game).getY() == 1);
  }

  @Test
  public void blocksFallARowATickGroupsVanishAndUndoKeepsFifteenMoves() throws Exception {
    phone.menu();
    // Built off the display, so tick can run by reflection one step at a time.
    GameManager game = new GameManager(midlet, new CloseableCanvas("Back"));
    Tile[][] tiles = (Tile[][]) Phone.get(game, "tiles");
    Method tick = GameManager.class.getDeclaredMethod("tick");
    tick.setAccessible(true);
    for (int row = 1; row < GameManager.ROWS - 1; row++) {
      for (int col = 1; col < GameManager.COLS - 1; col++) tiles[row][col].setType((char) 9);
    }
    tiles[2][8].setType((char) 4);
    tiles[6][2].setType((char) 2);
    tiles[6][4].setType((char) 3);
    tiles[6][5].setType((char) 3);
    tiles[5][5].setType((char) 3);
    // Each tick drops the type-4 block one row while the resting type-3 group stays, so groups are
    // not cleared while a block falls.
    for (int row = 3; row <= 6; row++) {
      tick.invoke(game);
      assertEquals(4, game.getTileType(row, 8));
      assertEquals(9, game.getTileType(row - 1, 8));
      assertEquals(3, game.getTileType(5, 5));
    }
    // With nothing falling, the three touching type-3 blocks vanish; the lone type-2 block and the
    // landed type-4 block stay.
    tick.invoke(game);
    assertEquals(9, game.getTileType(6, 4));
    assertEquals(9, game.getTileType(6, 5));
    assertEquals(9, game.getTileType(5, 5));
    assertEquals(2, game.getTileType(6, 2));
    assertEquals(4, game.getTileType(6, 8));

    // Even steps slide the type-2 block right and odd ones slide it back, ending at (6,2).
    for (int i = 0; i < 16; i++) {
      if (i % 2 == 0) game.moveTileRight(6, 2);
      else game.moveTileLeft(6, 3);
    }
    // Only 15 moves are kept: the 15 undos return to the state after the first move, with the
    // block at (6,3) and one move counted, and the sixteenth undo changes nothing.
    for (int i = 0; i < 16; i++) game.makeUndo();
    assertEquals(2, game.getTileType(6, 3));
    assertEquals(9, game.getTileType(6, 2));
    assertEquals(1, (char) Phone.get(game, "moves"));
  }
}
