/*
 * Shows a centred splash image on white and hands the display to the next screen after 4 seconds
 * or at the first key press. The constructor also reads this device's names for the FIRE, GAME_A
 * and GAME_B keys into the MIDlet, which uses them in the instructions text.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends Canvas {
    // Shows the splash image until a key is pressed or the timer runs out

    private final VexedJ2MEMIDlet midlet;
    private final Displayable next;
    private Image image;
    Timer timer = new Timer();

    SplashScreen(VexedJ2MEMIDlet midlet, Displayable next) {
        this.midlet = midlet;
        this.next = next;
        try {
            image = Image.createImage("/splash.png");
        } catch (IOException e) {
            image = null;
        }

        midlet.keyNameFIRE = getKeyName(getKeyCode(Canvas.FIRE));
        midlet.keyNameGAMEA = getKeyName(getKeyCode(Canvas.GAME_A));
        midlet.keyNameGAMEB = getKeyName(getKeyCode(Canvas.GAME_B));
    }

    /**
     * Cancelling an earlier timer keeps a repeated start from scheduling two dismissals.
     */
    void start() {
        if (timer != null) {
            timer.cancel();
        }
        // Count 4 seconds and hide the splash screen
        timer = new Timer();
        TimerTask dismissTask = new TimerTask() {
            public void run() {
                if (timer != null) {
                    dismiss();
                }
            }
        };
        timer.schedule(dismissTask, 4000);
    }

    /**
     * Cancelling first stops the scheduled task from dismissing a second time after a key press.
     */
    final void dismiss() {
        timer.cancel();
        midlet.splashScreenDone(next);
    }

    public void paint(Graphics graphics) {
        // A splash image that failed to load leaves the screen blank white.
        int imageHeight = image == null ? 0 : image.getHeight();
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        int x = screenWidth / 2;
        // With the TOP anchor, subtracting the image height centres it vertically: a 160-pixel
        // screen and a 100-pixel image give y = 30.
        int y = (screenHeight - imageHeight) / 2;
        if (image != null) graphics.drawImage(image, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public void keyPressed(int keyCode) {
        dismiss();
    }
}
