import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Every event is forwarded to the delegate, so setDelegate must run before the canvas is shown,
 * painted or given a key.
 */
class CloseableCanvas extends Canvas implements CommandListener,SettableDelegate {

  // the delegate that receives the canvas events
  private GameManager delegate=null;
  
  CloseableCanvas(String btnTxt) {
    // we add the close command button to the canvas
    addCommand(new Command(btnTxt, Command.BACK, 1));
    setCommandListener(this);
  }

  // ---------------------------------------------------------
  // This methods will pass its calls to the delegate
  // ---------------------------------------------------------

  public void setDelegate(GameManager gm) {
    delegate=gm;
  }

  /**
   * Hiding the canvas pauses the game, for example when a call or alert takes over the display.
   */
  public void hideNotify() {
    delegate.pause();
  }
    
  public void keyPressed(int keyCode) {
    delegate.keyPressed(keyCode);
  }
    
  public void keyReleased(int keyCode) {
    delegate.keyReleased(keyCode);
  }

  public void paint(Graphics g) {
    delegate.paint(g);
  }

  // Here, when the command button is pressed, its action will be
  // managed (closing the canvas, the delegate orders the MIDlet to go
  // to the main menu)
  public void commandAction(Command command, Displayable s) {
    // Any command on this canvas counts as close, since the back command is the only one added.
    delegate.closePressed();
  }

}
