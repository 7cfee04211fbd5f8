/*
 * Each call draws one title frame, advances the flash and sets five menu rows for the engine to
 * draw. It then moves or returns the selection from this frame's presses. selection lives across
 * frames, so the cursor stays put while other screens run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Title screen: the title and its menu, moved and chosen with the same keys as PauseMenu.
 */
public final class TitleScreen {

    public int selection;

    // Returns the chosen row (0 new game, 1 continue, 2 option, 3 help, 4 exit) or -1
    public final int render(GameEngine engine, Graphics graphics) {
        // From 0 in steps of 32 the level reaches 224; the next step gives 256, which wraps to 0,
        // an eight-frame cycle.
        engine.flashLevel += 32;
        if (engine.flashLevel > 255) {
            engine.flashLevel = 0;
        }

        graphics.setColor(255, 255, 0);
        graphics.drawString("\u4e3b\u83dc\u5355", engine.width / 2, 20, Graphics.TOP | Graphics.HCENTER);

        // Rows sit at y 60 to 120; the cursor sprite is drawn 3 px above the selected one.
        engine.menuIndex = selection;
        engine.setMenuItem(0, "\u65b0\u6e38\u620f", 40, 60);
        engine.setMenuItem(1, "\u8bfb\u53d6\u8fdb\u5ea6", 40, 75);
        engine.setMenuItem(2, engine.optionEnabled ? "\u9009\u9879: \u5f00" : "\u9009\u9879: \u5173", 40, 90);
        engine.setMenuItem(3, "\u5e2e\u52a9", 40, 105);
        engine.setMenuItem(4, "\u9000\u51fa\u6e38\u620f", 40, 120);
        engine.sprites[20].draw(5, 57 + selection * 15, graphics);

        // Only the first matching branch acts in a frame. Arrows arrive as game actions, while
        // digits arrive as raw key codes.
        if (engine.isKeyPressed(Canvas.UP) || engine.isKeyPressed(Canvas.KEY_NUM2)) {
            selection--;
            if (selection < 0) {
                selection = 4;
            }
        } else if (engine.isKeyPressed(Canvas.DOWN) || engine.isKeyPressed(Canvas.KEY_NUM8)) {
            selection++;
            if (selection > 4) {
                selection = 0;
            }
        } else if (engine.isKeyPressed(Canvas.FIRE) || engine.isKeyPressed(Canvas.KEY_NUM5) || engine.isKeyPressed(121)) {
            // Choosing leaves selection where it is, so coming back to the title shows the same
            // row.
            return selection;
        }
        return -1;
    }
}
