/*
 * Creates the canvas on the first start and shows it on every start. exit cancels the screen's
 * timer, which stops the frames, before telling the platform the MIDlet is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas, and ends when the game calls exit.
 */
public final class GameMIDlet extends MIDlet {

    GameScreen screen;

    protected void startApp() {
        // startApp runs again after pauseApp; the canvas is made only once.
        if (screen == null) {
            screen = new GameScreen(Display.getDisplay(this));
            screen.midlet = this;
        }
        screen.showCanvas();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        screen.timer.cancel();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
