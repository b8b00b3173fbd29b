/*
 * Shows a titled block of text with one Back command; any command on it returns to the main menu
 * through textScreenClosed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class TextScreen extends Form implements CommandListener {

    private final VexedJ2MEMIDlet midlet;

    TextScreen(VexedJ2MEMIDlet midlet, String title, String text, String backLabel) {
        super(title);
        this.midlet = midlet;

        append(text);

        addCommand(new Command(backLabel, Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        midlet.textScreenClosed();
    }
}
