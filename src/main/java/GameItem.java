/**
 * An object on the map; PauseMenu saves and loads each field.
 */
public class GameItem {
    /**
     * Nothing is set here; a new item holds zeros until play or a load sets it.
     */
    public int kind;
    public int x;
    public int y;
    public int state;
    public int value;
}
