/*
 * Stand-in for Nokia's UI API FullCanvas, which no registry serves: an abstract Canvas that takes
 * the whole screen, and nothing more. It is kept out of the suite; the Nokia start puts it on the
 * emulator's class path as the phone's own API.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
