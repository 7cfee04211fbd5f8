/*
 * Creates a full-screen GameCanvas that owns a GameEngine and hands the engine a reference back to
 * itself, then schedules a RenderTask on a Timer every 60 ms. paint clears the clipped part of the
 * off-screen buffer to black, lets the engine draw into it and copies it out. Key events are
 * turned into engine key codes. Hiding the canvas in engine state 8 forces a pause, and showCanvas
 * makes the canvas current once.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {


    public GameEngine engine;
    Display display;
    Timer timer;
    public RenderTask renderTask;
    GameMIDlet midlet;
    boolean readyToShow;

    TitleScreen titleScreen;

    public GameScreen(Display display) {
        // false keeps key events flowing to keyPressed and keyReleased, which all input here
        // depends on.
        super(false);
        this.display = display;
        engine = new GameEngine();
        engine.screen = this;
        timer = new Timer();
        setFullScreenMode(true);
        renderTask = new RenderTask(this);
        timer.schedule(renderTask , 0 , 60);

        engine.width = getWidth();
        readyToShow = true;
        titleScreen = new TitleScreen();
    }

    public final void paint(Graphics graphics) {
        Graphics bufferGraphics = getGraphics();
        int xPos = graphics.getClipX();
        int yPos = graphics.getClipY();
        int width = graphics.getClipWidth();
        int height = graphics.getClipHeight();

        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(xPos, yPos, width, height);

        engine.paint(bufferGraphics);

        // Draws the buffer onto the display; nothing drawn above is shown without it. flushGraphics()
        // would repaint and so re-enter this method.
        super.paint(graphics);
    }

    // Soft keys are passed to the engine as codes 120 and 121
    public final void keyPressed(int key) {
        if (key == 22) {
            engine.keyPressed(120);
        } else {
            if (key == -22) {
                engine.keyPressed(120);
            } else
                if (key == -21) {
                    engine.keyPressed(121);
                } else
                    if (getGameAction(key) != 0) {
                        engine.keyPressed(getGameAction(key));
                    } else if (key > 0) {
                        engine.keyPressed(key);
                    }
        }
    }

    public final void keyReleased(int key) {
        if (key == 22) {
            engine.keyReleased(120);
        } else {
            if (key == -22) {
                engine.keyReleased(120);
            } else
                if (key == -21) {
                    engine.keyReleased(121);
                } else
                    if (getGameAction(key) != 0) {
                        engine.keyReleased(getGameAction(key));
                    } else if (key > 0) {
                        engine.keyReleased(key);
                    }
        }
    }

    protected final void hideNotify() {
        if (engine.state == 8) {
            if (!engine.paused) {
                engine.paused = true;
            }
            engine.refresh();
        }
    }


    /**
     * readyToShow makes only the first call take effect; later calls do nothing.
     */
    public final void showCanvas(){
        if (readyToShow){
            readyToShow = false;
            engine.refresh();
            display.setCurrent(this);
        }
    }

}
