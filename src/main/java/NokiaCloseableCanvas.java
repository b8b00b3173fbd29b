/*
 * Adapts Nokia's full-screen canvas to a GameManager: painting, hiding and keys are forwarded,
 * with key codes -6, -7 and -5 sent to closePressed on press and dropped on release. setDelegate
 * must run before any event arrives.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class NokiaCloseableCanvas extends FullCanvas implements SettableDelegate {

    private GameManager delegate = null;

    public void setDelegate(GameManager delegate) {
        this.delegate = delegate;
    }

    public void hideNotify() {
        delegate.pause();
    }

    public void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7 || keyCode == -5) {
            delegate.closePressed();
        } else {
            delegate.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (!(keyCode == -6 || keyCode == -7 || keyCode == -5)) {
            delegate.keyReleased(keyCode);
        }
    }

    public void paint(Graphics g) {
        delegate.paint(g);
    }
}
