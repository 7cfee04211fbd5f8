/**
 * A unit on the map: an item with fighting figures; PauseMenu saves and loads each field.
 */
public final class GameUnit extends GameItem {
    /**
     * Inherits kind, x, y, state and value, so a unit holds ten ints and one boolean.
     */
    public int health;
    public int attack;
    public int defense;
    public int speed;
    public boolean active;
    public int counter;
}
