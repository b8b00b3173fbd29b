/*
 * Shows one implicit list entry per level pack with its completed and total level counts, and
 * preselects the current pack. Choosing an entry hands its index to the MIDlet's levelPackEdit,
 * while Back hands the screen given at construction to choosePackScreenBack.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class ChoosePackScreen extends List implements CommandListener {
  private final VexedJ2MEMIDlet midlet;
  private final Displayable previous;
  
  private final String soundSetting="";
  private final String vibraSetting="";
  
  ChoosePackScreen(VexedJ2MEMIDlet midlet,Displayable previous) {
    super ("Level Pack", Choice.IMPLICIT);
    this.midlet=midlet;
    this.previous=previous;
    // The counts are chars, cast to int so they print as numbers, e.g. "3/40".
    for (int i=0;i<VexedJ2MEMIDlet.NUM_LEVEL_PACKS;i++) append(midlet.levelPacks[i].name+"\n   "+(int)midlet.levelPacks[i].levelsCompleted+"/"+(int)midlet.levelPacks[i].maxLevel,null);    
    setSelectedIndex(midlet.getPack(),true);
    addCommand(new Command("Back",Command.BACK,1));
    setCommandListener(this);
  }
  public void commandAction (Command c,Displayable d) {
    // The list index is the pack index, because entries were appended in pack order starting at 0.
    if (c==List.SELECT_COMMAND) midlet.levelPackEdit((char)(getSelectedIndex()));
    else midlet.choosePackScreenBack(previous);
  }

}
