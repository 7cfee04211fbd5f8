/*
 * Loads one image resource by path when built and draws it anchored at its top left corner. A
 * failed load prints the exception and leaves image null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image of the game's art, drawn by its top left corner.
 */
public final class GameSprite {

    Image image;

    public GameSprite(String name) {
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    public final void draw(int x, int y, Graphics graphics) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
