/*
 * Moves a cursor over an 8-by-6 board and lets the player grip a tile and slide it sideways. Key
 * events only set flags through gameActionPressed; tick reads them and acts on the board through
 * GameManager, so a held direction moves one cell per tick. Board calls add 1 to both cursor
 * coordinates, so cursor (0,0) addresses board row 1, column 1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MyCursor {

    private final GameManager gameManager;
    
    /**
     * Cursor position on the board, in tiles
     */
    private int x,  y;
    /**
     * Each flag stays true from the press to the release of its game action.
     */
    private boolean gameActionLeft = false,  gameActionUp = false,  gameActionRight = false,  gameActionDown = false,  gameActionFire = false,  gameActionGameA = false,  gameActionGameB = false;
    /**
     * Makes FIRE edge-triggered, so the grip toggles once per press rather than on every tick.
     */
    private boolean gameActionFirePressed = false;
    private boolean isHolding = false;

    MyCursor(GameManager gameManager) {
        this.gameManager = gameManager;
        x = 0;
        y = 0;
    }

    public void setIsHolding(boolean val) {
        this.isHolding = val;
    }

    public void tick() {
        // Type 9, which Tile draws as an empty square, under the cursor means the held tile is
        // gone, so the grip drops before any move.
        if (gameManager.getTileType(y+ 1, x+ 1) == 9) {
            isHolding = false;
        }

        if (gameActionUp) {
            if(y > 0 && !isHolding) {
                y--;
            }
        }

        if (gameActionDown) {
            if(y < 5 && !isHolding) {
                y++;
            }
        }

        if (gameActionLeft) {
            if(x > 0) {
                if(isHolding) {
                    // A held tile moves only into an empty cell, and the cursor follows it.
                    if(gameManager.getTileType(y + 1, x - 1 + 1) == 9) {
                        gameManager.moveTileLeft(y + 1, x + 1);
                        x--;
                    }
                } else {
                    x--;
                }
            }
        }

        if (gameActionRight) {
            if(x < 7) {
                if(isHolding) {
                    if(gameManager.getTileType(y + 1, x + 1+1) == 9) {
                        gameManager.moveTileRight(y + 1, x + 1);
                        x++;
                    }
                } else {
                    x++;
                }
            }
        }
        
        if(gameActionFire) {
            if(!gameActionFirePressed) {
                if (isHolding) {
                    isHolding = false;
                } else {
                    char tileType = gameManager.getTileType(y + 1, x + 1);
                    // Only types 1 to 8 can be gripped.
                    if (tileType > 0 && tileType < 9) {
                        isHolding = true;
                    }
                }
                gameActionFirePressed = true;
            }
        } else {
            gameActionFirePressed = false;
        }
        
        // Undo is requested on every tick while GAME_A stays down.
        if(gameActionGameA) {
            gameManager.makeUndo();
        }
        
        if(gameActionGameB)
            gameManager.setShowTilesNumber(true);
        else
            gameManager.setShowTilesNumber(false);
    }

    void gameActionPressed(int gameAction, boolean pressed) {
        switch (gameAction) {
            case Canvas.LEFT:

                gameActionLeft = pressed;
                break;

            case Canvas.UP:

                gameActionUp = pressed;
                break;

            case Canvas.RIGHT:

                gameActionRight = pressed;
                break;

            case Canvas.DOWN:

                gameActionDown = pressed;
                break;

            case Canvas.FIRE:

                gameActionFire = pressed;
                break;

                
            case Canvas.GAME_A:

                gameActionGameA = pressed;
                break;
                
            case Canvas.GAME_B:

                gameActionGameB = pressed;
                break;
        }
    }

    void draw(Graphics g) {
        
        int startX = gameManager.canvas.getWidth() / 2;
        int startY = gameManager.canvas.getHeight() / 2;

        // Cells are 10 pixels, with column 4 and row 3 starting at the screen centre; corners sit
        // 2 pixels before and 11 after the cell start. For x = 0 on a 128-wide screen, tlX = 64 -
        // 40 - 2 = 22 and trX = 35.
        int tlX = startX - (4 - x) * 10 - 2;
        int tlY = startY - (3 - y) * 10 - 2;
        int trX = startX - (4 - x) * 10 + 10 + 1;
        int trY = startY - (3 - y) * 10 - 2;
        int blX = startX - (4 - x) * 10 - 2;
        int blY = startY - (3 - y) * 10 + 10 + 1;
        int brX = startX - (4 - x) * 10 + 10 + 1;
        int brY = startY - (3 - y) * 10 + 10 + 1;

        g.setColor(0);
        if (!isHolding) {
            // The second pass, one pixel inward with arms one pixel shorter, thickens each 5-pixel
            // corner bracket to 2 pixels.
            for (int i = 0; i < 2; i++) {
                g.drawLine(tlX, tlY, tlX + 5-i, tlY);
                g.drawLine(tlX, tlY, tlX, tlY + 5-i);

                g.drawLine(trX, trY, trX - 5+i, trY);
                g.drawLine(trX, trY, trX, trY + 5-i);

                g.drawLine(blX, blY, blX + 5-i, blY);
                g.drawLine(blX, blY, blX, blY - 5+i);

                g.drawLine(brX, brY, brX - 5+i, brY);
                g.drawLine(brX, brY, brX, brY - 5+i);
                tlX++;
                tlY++;
                trX--;
                trY++;
                blX++;
                blY--;
                brX--;
                brY--;
            }
        } else {
            // Two nested outlines, 14 and 12 pixels across, make a double-width frame while a tile
            // is gripped.
            g.drawRect(tlX, tlY, 13, 13);
            g.drawRect(tlX+1, tlY+1, 11, 11);
        }
    }
    
    int getX() {
        return x;
    }
    
    int getY() {
        return y;
    }
}
