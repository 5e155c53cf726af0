package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (a Canvas without soft-key labels that fills
 * the screen), which no registry serves. Only what GameCanvas uses: a full-screen Canvas.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
