import javax.microedition.lcdui.Graphics;

/**
 * One 10x10 board cell drawn from a horizontal strip of tile images.
 */
class Tile {

    private final GameManager gameManager;
    /**
     * Drawing coordinates
     */
    private int x,  y;
    /**
     * Index of the tile's image in the tile strip; 9 and above is an empty
     * space
     */
    private char type;

    Tile(GameManager gameManager, int x, int y, char type) {
        this.gameManager = gameManager;
        this.x = x;
        this.y = y;
        this.type = type;
    }

    void setType(char type) {
        this.type = type;
    }

    char getType() {
        return type;
    }

    public void draw(Graphics graphics) {
        // The clip shows one 10-pixel slice of the strip; shifting the strip left by 10*type puts
        // slice "type" at x. For type 3 it is drawn at x-30.
        if (type < 9) {
            graphics.setClip(x, y, 10, 10);
            graphics.drawImage(GameManager.tileImage, x - 10 * type, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // Types 9 and above are drawn as a white square.
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(x, y, 10, 10);
        }
    }
}
