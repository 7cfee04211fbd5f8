/*
 * Each timer run only requests a repaint; the frame itself is painted later by the display.
 */
import java.util.TimerTask;

/**
 * Has the canvas redrawn each time the timer runs it.
 */
public final class RenderTask extends TimerTask {

    GameScreen screen;

    public RenderTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.repaint();
    }
}
