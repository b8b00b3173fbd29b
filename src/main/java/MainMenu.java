/*
 * Main menu list titled with the current pack name and level number. A selection is dispatched to
 * the MIDlet by entry text, so inserting or removing the optional Continue entry at the top does
 * not shift the other choices; every other command, such as Exit, calls mainMenuExit.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class MainMenu extends List implements CommandListener {
  private final VexedJ2MEMIDlet midlet;
  private boolean hasContinue =false;

  MainMenu(VexedJ2MEMIDlet midlet) {
    super (midlet.getPackName()+":"+(int)midlet.getLevel(), Choice.IMPLICIT);
    this.midlet=midlet;
    append("Restart level",null);
    append("Choose level",null);
    append("Instructions",null);
    append("About",null);
    addCommand(new Command("Exit",Command.EXIT,1));
    setCommandListener(this);
  }

  /**
   * hasContinue keeps Continue at index 0 and present at most once, so deleteContinue and
   * selectContinue can rely on that index.
   */
  void addContinue() {
    if (!hasContinue) {
      insert(0,"Continue",null);
      hasContinue=true;
    }
  }

  void deleteContinue() {
    if (hasContinue) {
      delete(0);
      hasContinue=false;
    }
  }

  void selectContinue() {
    if (hasContinue) setSelectedIndex(0,true);
  }

  public void commandAction (Command c,Displayable d) {
    if (c==List.SELECT_COMMAND) {
      String option=getString(
        getSelectedIndex());
      if (option.equals("Continue"))
        midlet.mainMenuContinue();
      else if (option.equals("Restart level"))
        midlet.mainMenuNewGame();
      else if (option.equals("Choose level"))
        midlet.mainMenuChooseLevel();
      else if (option.equals("About"))
        midlet.mainMenuAbout();
      else if (option.equals("Instructions"))
        midlet.mainMenuInstructions();
    }
    else midlet.mainMenuExit();		
  }
}
