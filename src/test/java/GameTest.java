/*
 * Starts the real MIDlet headless in MicroEmulator before each test and ends it after, reaching
 * the canvas and engine through their fields. press feeds a key the way the phone would. waitFrame
 * blocks until a paint has taken the press and finished its frame, so assertions see that frame's
 * result. savedFields gives every saved figure a distinct value and renders them all as one
 * string, so a save followed by a continue can be compared field by field. Some tests restart the
 * emulator to check what outlives it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real GameMIDlet in MicroEmulator, in-process, and drives it through GameScreen's keys.
 * Record stores are files under target/home, so they outlive a restart of the emulator.
 */
public class GameTest {

    /**
     * The GameEngine figures savedFields visits: 26 ints and five booleans (started, enabled,
     * finished, visible, locked).
     */
    static final String SAVED = "stage round started posX posY offsetX offsetY money score count limit timer"
            + " step mode phase enabled finished targetX targetY amount bonus delay index cursor selected"
            + " visible frame originX originY locked lockTimer";

    GameMIDlet midlet;
    GameScreen screen;
    GameEngine engine;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = midlet.screen;
        engine = screen.engine;
        // flashLevel leaves 0 only once the title has painted, so this waits up to 100 × 20 ms = 2
        // s for the first frames.
        for (int i = 0; i < 100 && engine.flashLevel == 0; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void end() {
        // A test that already exited leaves another MIDlet current, so exit is not called twice.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.exit();
        }
    }

    // Presses and releases a key as the phone does, then waits for the frame that reads it
    void press(int key) throws Exception {
        screen.keyPressed(key);
        // The release comes before any frame, but the press stays in newPresses, so the next frame
        // still reads it.
        screen.keyReleased(key);
        waitFrame();
    }

    void waitFrame() throws Exception {
        // paint empties newPresses by swapping it, so this waits up to 250 × 20 ms = 5 s for a
        // frame to start.
        for (int i = 0; i < 250 && !engine.newPresses.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Gives the frame that took the presses time to finish acting on them.
        Thread.sleep(120);
    }

    int action(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    // Sets every saved field to a value of its own, or reads them all, in one string
    String savedFields(boolean fill) throws Exception {
        StringBuffer text = new StringBuffer();
        // n counts up from 1, giving every int a value of its own; booleans start false and are
        // set true.
        int n = 1;
        String[] names = SAVED.split(" ");
        for (int i = 0; i < names.length; i++) {
            n = field(engine, GameEngine.class.getField(names[i]), fill, n, text);
        }
        // 47 = 32 items + 15 units, and a unit's getFields includes the five it inherits from
        // GameItem.
        Object[] objects = new Object[47];
        System.arraycopy(engine.items, 0, objects, 0, 32);
        System.arraycopy(engine.units, 0, objects, 32, 15);
        for (int i = 0; i < objects.length; i++) {
            Field[] fields = objects[i].getClass().getFields();
            for (int j = 0; j < fields.length; j++) {
                n = field(objects[i], fields[j], fill, n, text);
            }
        }
        for (int i = 0; i < 64; i++) {
            for (int j = 0; j < 64; j++) {
                if (fill) {
                    // The map continues the count, so its 4096 cells also differ from every field.
                    engine.map[i][j] = n++;
                }
                text.append(engine.map[i][j]).append(' ');
            }
        }
        return text.toString();
    }

    int field(Object object, Field field, boolean fill, int n, StringBuffer text) throws Exception {
        if (fill) {
            if (field.getType() == boolean.class) {
                field.setBoolean(object, true);
            } else {
                field.setInt(object, n++);
            }
        }
        text.append(field.get(object)).append(' ');
        return n;
    }

    @Test
    public void startShowsTheCanvasAndPaintsFrames() throws Exception {
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
        assertEquals(screen.getWidth(), engine.width);
        int level = engine.flashLevel;
        Thread.sleep(200);
        // A changed flashLevel after 200 ms shows that the timer keeps producing frames.
        assertTrue(level != engine.flashLevel);
        // The frame reaches the emulator's screen: black where the engine draws nothing.
        int[] pixels = ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getData();
        assertEquals(0, pixels[pixels.length - 1] & 0xffffff);
    }

    @Test
    public void keysReachTheEngineMapped() {
        // Soft key -21 becomes 121, and -22 or 22 become 120. An arrow's key code becomes its game
        // action, and digits or unknown codes pass through unchanged.
        int[][] codes = {{-21, 121}, {-22, 120}, {22, 120}, {action(Canvas.UP), Canvas.UP},
                {Canvas.KEY_NUM2, Canvas.KEY_NUM2}, {70000, 70000}};
        for (int i = 0; i < codes.length; i++) {
            screen.keyPressed(codes[i][0]);
            assertTrue(engine.heldKeys.containsKey(new Integer(codes[i][1])));
            screen.keyReleased(codes[i][0]);
            assertTrue(engine.heldKeys.isEmpty());
        }
        screen.keyPressed(-6);
        // -6 adds nothing to heldKeys.
        assertTrue(engine.heldKeys.isEmpty());
    }

    @Test
    public void titleMenuMovesWrapsAndChooses() throws Exception {
        // From row 0, UP wraps to 4; then NUM8 wraps back to 0.
        press(action(Canvas.UP));
        assertEquals(4, screen.titleScreen.selection);
        press(Canvas.KEY_NUM8);
        assertEquals(0, screen.titleScreen.selection);
        // A key held down counts as one press until it is released.
        screen.keyPressed(action(Canvas.DOWN));
        screen.keyPressed(action(Canvas.DOWN));
        waitFrame();
        screen.keyReleased(action(Canvas.DOWN));
        assertEquals(1, screen.titleScreen.selection);
        press(action(Canvas.UP));
        // UP returns to row 0, and NUM5 chooses it, starting play.
        press(Canvas.KEY_NUM5);
        assertEquals(8, engine.state);
    }

    @Test
    public void helpPagesStopAtBothEnds() throws Exception {
        // Two UPs from row 0 reach row 3, which opens help.
        press(action(Canvas.UP));
        press(action(Canvas.UP));
        press(action(Canvas.FIRE));
        assertEquals(1, engine.state);
        assertEquals(0, engine.helpPage);
        press(action(Canvas.UP));
        assertEquals(0, engine.helpPage);
        press(action(Canvas.DOWN));
        assertEquals(1, engine.helpPage);
        press(action(Canvas.DOWN));
        // The second DOWN stays on page 1, so (lines − 1) / 6 is 1 and the help text has 7 to 12
        // lines.
        assertEquals(1, engine.helpPage);
        // -22 maps to 120, which leaves help.
        press(-22);
        assertEquals(0, engine.state);
    }

    @Test
    public void optionIsToggledAndKeptAcrossStarts() throws Exception {
        boolean before = engine.optionEnabled;
        // Two NUM8 presses reach row 2, and -21, mapped to 121, chooses it.
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(-21);
        assertEquals(!before, engine.optionEnabled);
        // Restarting builds a new engine, which reads the stored option back.
        end();
        start();
        assertEquals(!before, engine.optionEnabled);
    }

    @Test
    public void exitFromTitleEndsTheMidlet() throws Exception {
        // UP from row 0 wraps to row 4, which exits.
        press(action(Canvas.UP));
        press(action(Canvas.FIRE));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void saveAndContinueRestoreEveryField() throws Exception {
        press(action(Canvas.FIRE));
        assertEquals(8, engine.state);
        // Values are filled before saving, so the record must carry them.
        String saved = savedFields(true);
        press(-22);
        assertTrue(engine.paused);
        // FIRE on the pause menu's first row starts the save, and the extra frame lets it run
        // before the checks.
        press(action(Canvas.FIRE));
        waitFrame();
        assertTrue(engine.pauseMenu.savingTicks > 0);
        RecordStore store = RecordStore.openRecordStore("CR", false);
        assertEquals(1, store.getNumRecords());
        // 17748 = 4432 ints × 4 + 20 booleans × 1. The ints are 26 + 32 × 5 + 15 × 10 + 4096, and
        // the booleans are 5 + 15.
        assertEquals(17748, store.getRecordSize(1));
        // A second save still leaves one record, so saving replaces the record rather than adding
        // one.
        engine.pauseMenu.saveGame();
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        end();
        start();
        // A new engine differs from the filled one, so the final equality can only come from
        // loading.
        assertFalse(saved.equals(savedFields(false)));
        // DOWN reaches row 1, continue.
        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        assertEquals(8, engine.state);
        assertEquals(saved, savedFields(false));
    }

    @Test
    public void continueWithAnEmptyStoreStartsFreshPlay() throws Exception {
        try {
            // The case under test is having no store at all, so a store that was never made is
            // fine here.
            RecordStore.deleteRecordStore("CR");
        } catch (RecordStoreNotFoundException e) {
        }
        String fresh = savedFields(false);
        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        assertEquals(8, engine.state);
        // Continue without a save still enters play and leaves every figure as it was.
        assertEquals(fresh, savedFields(false));
    }

    @Test
    public void pauseMenuResumesAndExits() throws Exception {
        press(action(Canvas.FIRE));
        press(-22);
        // DOWN then FIRE picks the row that resumes.
        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        assertFalse(engine.paused);
        press(-22);
        assertTrue(engine.paused);
        assertEquals(0, engine.pauseMenu.selection);
        // UP from row 0 reaches the row that exits.
        press(action(Canvas.UP));
        press(action(Canvas.FIRE));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void hidingDuringPlayLeavesThePauseMenuUp() throws Exception {
        press(action(Canvas.FIRE));
        // LEFT is still held, not released, when the canvas is hidden.
        screen.keyPressed(action(Canvas.LEFT));
        Display.getDisplay(midlet).setCurrent(new Form(""));
        waitFrame();
        // Hiding the canvas paused play and forgot the held key.
        assertTrue(engine.paused);
        assertTrue(engine.heldKeys.isEmpty());
        Display.getDisplay(midlet).setCurrent(screen);
        waitFrame();
        // Showing the canvas again does not resume play.
        assertTrue(engine.paused);
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
    }
}
