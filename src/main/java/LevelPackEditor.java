/*
 * Two-digit numeric text box for picking a level in one pack. OK parses the digits and shows a
 * warning that stays until dismissed when the text is empty, starts with '-', or lies outside 1 to
 * max; otherwise it passes pack and level to levelPackEditorSave. Back calls levelPackEditorBack.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class LevelPackEditor extends TextBox implements CommandListener {
	private final VexedJ2MEMIDlet midlet;
	private final char  pack;
	private int max;
	
	private Command okCommand=new Command("OK", Command.OK, 2);
	
	LevelPackEditor(VexedJ2MEMIDlet midlet,char p) {
		super (null,null,2,TextField.NUMERIC);
		// The highest choice is one past the last completed level, capped at the pack size: 3
		// completed of 40 allows 4, and 40 of 40 allows 40.
		max=midlet.levelPacks[p].levelsCompleted+1;
		if (max>midlet.levelPacks[p].maxLevel) max=midlet.levelPacks[p].maxLevel;
		this.setTitle("Level (max "+max+"):");
		this.midlet=midlet;
		this.pack=p;
		addCommand(okCommand);
		addCommand(new Command("Back",Command.BACK,1));
		setCommandListener(this);
	}
	
	public void commandAction (Command c,Displayable d) {

		if (c==okCommand) {
		        int level=0;
			Alert a;
			for (int i=0;i<this.getString().length();i++) {
				level=level*10+(this.getString().charAt(i)-'0');
			}
			if ((this.getString().length()==0)||(this.getString().charAt(0)=='-')||(level<1)||(level>max)) {
				a= new Alert(null,"Insert number between 1 and "+max,null,AlertType.WARNING);
				a.setTimeout(Alert.FOREVER);
				Display.getDisplay(this.midlet).setCurrent(a,Display.getDisplay(this.midlet).getCurrent());
			}
			else midlet.levelPackEditorSave(this.pack,(char)level);
		}
		else midlet.levelPackEditorBack();
	}


}
