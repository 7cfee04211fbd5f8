/*
 * Runs the game one frame per paint call. Each call takes the key presses gathered since the last
 * frame, runs the screen picked by state, then draws whatever menu rows that screen set and clears
 * them. Key events arrive through keyPressed and keyReleased, which share the engine's lock with
 * the swap in paint. TitleScreen and PauseMenu read presses with isKeyPressed and fill rows with
 * setMenuItem, and their return values move state between title, help and play.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Runs one screen a frame (0 title, 1 help, 8 play with its pause menu), records the keys and
 * draws the menu rows that the screen sets. Holds the game's figures that PauseMenu saves.
 */
public final class GameEngine {

    public GameScreen screen;
    /**
     * TitleScreen centres its heading on width / 2.
     */
    public int width;
    /**
     * Any value other than 1 or 8 runs the title in paint.
     */
    public int state;
    public boolean paused;
    public boolean optionEnabled;
    public GameSprite[] sprites;
    public PauseMenu pauseMenu;
    public HelpScreen helpScreen;
    public int helpPage;

    // Menu rows set by the screen each frame; the row at menuIndex flashes with flashLevel.
    public int menuIndex;
    /**
     * Green level of the flashing row; TitleScreen steps it each frame it draws.
     */
    public int flashLevel;
    String[] menuText = new String[5];
    int[] menuX = new int[5];
    int[] menuY = new int[5];

    // Keys down now, presses not yet seen by a frame, and the presses this frame reads.
    Hashtable heldKeys = new Hashtable();
    /**
     * paint replaces this Vector rather than emptying it, so a press added during a frame lands in
     * the next frame's set.
     */
    Vector newPresses = new Vector();
    Vector framePresses = new Vector();

    // Saved and loaded by PauseMenu.
    public int stage;
    public int round;
    public boolean started;
    public int posX;
    public int posY;
    public int offsetX;
    public int offsetY;
    public int money;
    public int score;
    public int count;
    public int limit;
    public int timer;
    public int step;
    public int mode;
    public int phase;
    public boolean enabled;
    public boolean finished;
    public int targetX;
    public int targetY;
    public int amount;
    public int bonus;
    public int delay;
    public int index;
    public int cursor;
    public int selected;
    public boolean visible;
    public int frame;
    public int originX;
    public int originY;
    public boolean locked;
    public int lockTimer;
    public GameItem[] items;
    public GameUnit[] units;
    public int[][] map;

    /**
     * Every item, unit and map cell exists from the start, so a loaded game can be written
     * straight into them.
     */
    public GameEngine() {
        int i;
        items = new GameItem[32];
        for (i = 0; i < 32; i++) {
            items[i] = new GameItem();
        }
        units = new GameUnit[15];
        for (i = 0; i < 15; i++) {
            units[i] = new GameUnit();
        }
        map = new int[64][64];

        // The art of the sprites is missing; the two drawn load blank placeholder images.
        sprites = new GameSprite[21];
        sprites[19] = new GameSprite("/tile.png");
        sprites[20] = new GameSprite("/cursor.png");

        pauseMenu = new PauseMenu(this);
        helpScreen = new HelpScreen();
        // This call comes last because pauseMenu must exist first, and a stored option is then in
        // place before the first frame.
        pauseMenu.loadOptions();
    }

    public final void paint(Graphics graphics) {
        // The presses made since the last frame are the ones this frame reads.
        synchronized (this) {
            // The swap holds the same lock as keyPressed, so each press lands in exactly one
            // frame. A press made before the swap is read now, and one made after it is read next
            // time.
            framePresses = newPresses;
            newPresses = new Vector();
        }

        if (state == 8) {
            if (paused) {
                // Any choice other than 1 or 2 leaves the pause menu up for the next frame.
                int choice = pauseMenu.render(graphics);
                if (choice == 1) {
                    paused = false;
                } else if (choice == 2) {
                    screen.midlet.exit();
                }
            } else {
                // The play rules are not in this code; play shows the saved figures.
                graphics.setColor(255, 255, 255);
                // Play draws four labelled figures in white at x 5, 15 px apart.
                graphics.drawString("\u5173\u5361 " + stage, 5, 5, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u56de\u5408 " + round, 5, 20, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u91d1\u94b1 " + money, 5, 35, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u5206\u6570 " + score, 5, 50, Graphics.TOP | Graphics.LEFT);
                // 120 is the code GameScreen sends for the right soft key.
                if (isKeyPressed(120)) {
                    paused = true;
                    // Each pause calls reset, so the menu starts over; the test sees its selection
                    // back at 0.
                    pauseMenu.reset();
                }
            }
        } else if (state == 1) {
            helpScreen.drawHelp(graphics, helpPage);
            // The keys form an else-if chain, so only one key acts per frame, and UP is checked
            // first.
            if (isKeyPressed(Canvas.UP)) {
                if (helpPage > 0) {
                    helpPage--;
                }
            } else if (isKeyPressed(Canvas.DOWN)) {
                // Six lines a page.
                if (helpPage < (helpScreen.reader.getLineCount() - 1) / 6) {
                    helpPage++;
                }
            } else if (isKeyPressed(Canvas.FIRE) || isKeyPressed(120) || isKeyPressed(121)) {
                // FIRE or either soft key code returns to the title, which keeps its own
                // selection.
                state = 0;
            }
        } else {
            int choice = screen.titleScreen.render(this, graphics);
            if (choice == 0) {
                state = 8;
            } else if (choice == 1) {
                // Continue loads before play starts; with no store, the test sees every figure
                // left as it was.
                pauseMenu.loadGame();
                state = 8;
            } else if (choice == 2) {
                optionEnabled = !optionEnabled;
                // Each toggle is stored at once, which is what lets it survive a restart.
                pauseMenu.saveOptions();
            } else if (choice == 3) {
                helpPage = 0;
                state = 1;
            } else if (choice == 4) {
                screen.midlet.exit();
            }
        }

        // Rows are drawn after the screen, so they sit on top of its drawing.
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        for (int i = 0; i < menuText.length; i++) {
            if (menuText[i] != null) {
                if (i == menuIndex) {
                    // The chosen row is red, with its green rising by flashLevel; the others are
                    // white.
                    graphics.setColor(255, flashLevel, 0);
                } else {
                    graphics.setColor(255, 255, 255);
                }
                graphics.drawString(menuText[i], menuX[i], menuY[i], Graphics.TOP | Graphics.LEFT);
            }
        }
        // Clearing after drawing means a row shows only in the frame whose screen set it.
        clearMenu();
    }

    public final void clearMenu() {
        for (int i = 0; i < menuText.length; i++) {
            menuText[i] = null;
        }
    }

    /**
     * i must be 0 to 4, the size of the row arrays.
     */
    public final void setMenuItem(int i, String text, int x, int y) {
        menuText[i] = text;
        menuX[i] = x;
        menuY[i] = y;
    }

    // A press counts once, until the key is released.
    public final synchronized void keyPressed(int key) {
        Integer code = new Integer(key);
        // heldKeys serves as a set of codes, so a repeat press of a code still held is dropped
        // here.
        if (!heldKeys.containsKey(code)) {
            heldKeys.put(code, code);
            newPresses.addElement(code);
        }
    }

    public final synchronized void keyReleased(int key) {
        // Releasing does not take the press out of newPresses, so a press and release between two
        // frames is still seen.
        heldKeys.remove(new Integer(key));
    }

    // True in the frame after the key was pressed
    public final boolean isKeyPressed(int key) {
        // Reads the set swapped in at the start of paint, so every call within one frame sees the
        // same presses; it takes no lock.
        return framePresses.contains(new Integer(key));
    }

    // Forgets the keys held and the presses no frame has read, so none sticks.
    public final synchronized void refresh() {
        // framePresses is left alone, so the frame in progress still reads its presses.
        heldKeys.clear();
        newPresses.removeAllElements();
    }
}
