/*
 * Runs the puzzle board: an 8x10 grid of Tile objects whose inner 6x8 cells are loaded from a pack
 * resource, updated by a background thread and drawn on the given canvas. start() launches run(),
 * which about every 200 ms calls tick() while the canvas is shown and then repaints. tick() lets
 * blocks fall, clears touching groups of one type, and advances the cursor only on a still board.
 * moveTileLeft/Right push a packed snapshot onto the undo stack that makeUndo pops, and key events
 * reach the cursor as game actions.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameManager implements Runnable {
  static final int  MILLIS_PER_TICK=200;
  static final int  ROWS=8;
  static final int  COLS=10;
 
  /**
   * Font sprite sheet of 5x6 glyphs; a glyph is picked by drawing the whole image shifted by
   * multiples of 5 and 6 inside a small clip.
   */
  private static Image fontImage;
  /**
   * Tile sprite sheet with 10-pixel frames, shared by all instances and loaded only by the first
   * one that finds it null.
   */
  public static Image tileImage;

  static {
    try {
      fontImage=Image.createImage("/font.png");
    }
    catch (IOException ioe) {
      fontImage=null;
    }
  }

  private final VexedJ2MEMIDlet midlet;
  public final Canvas canvas;
  private final Tile[][] tiles;
  private final MyCursor cursor;

  static final int MAX_UNDO=15;
  /**
   * Up to 15 board snapshots, each storing the 48 inner cells as two 4-bit codes per byte in 24
   * bytes; undoCnt is how many are in use.
   */
  private final byte[][] undos;
  private int undoCnt;

  /**
   * Volatile so that run() sees stop() or a later start() replace it; the loop ends once the
   * running thread no longer matches it.
   */
  private volatile Thread animationThread=null;
  
  GameManager(VexedJ2MEMIDlet midlet,Canvas canvas) {
    // we save a reference of the canvas
    this.midlet=midlet;
    this.canvas=canvas;
    tiles=new Tile[ROWS][COLS];
    undos=new byte[MAX_UNDO][24];
    // Cells are 10 pixels, so the 10x8 grid is 100x80 centred on the canvas: column j starts at
    // cx-(5-j)*10, e.g. j=0 at cx-50 and j=9 at cx+40.
    int cx=this.canvas.getWidth()/2;
    int cy=this.canvas.getHeight()/2;
    for (int i=0;i<ROWS;i++) {
      for (int j=0;j<COLS;j++) {
        tiles[i][j]=new Tile(this,cx-(5-j)*10,cy-(4-i)*10,(char)0);
      }
    }
    // Outer board edges (minx=cx-50, maxx=cx+50, miny=cy-40, maxy=cy+40), used to place the side
    // counters and the tally.
    minx=cx-50;
    maxx=cx+40+10;
    miny=cy-40;
    maxy=cy+30+10;
    SetupLevel();
    moves=0;
    cursor=new MyCursor(this);
    if (tileImage==null) {
      try {
        tileImage=Image.createImage("/tiles.png");
      }
      catch (IOException ioe) {
        tileImage=null;
      }
    }
    undoCnt=0;
  }

  private int minx;
  private int maxx;
  private int miny;
  private int maxy;

  private boolean hasBeenShown=false;
  private boolean showTilesNumber=false;

  private char moves;
  /**
   * Count of cells with block types 1 to 8 on the board; when it reaches zero, tick() ends the
   * level.
   */
  private int remain;
  /**
   * Cells entered by the latest DestroyTiles call.
   */
  private int destroyed;

  private void SetupLevel() {
    byte[] tmp=new byte[24];

    // Clear current level
    for (int i=0;i<COLS;i++) {
      // Zero the outer ring, which is never loaded; the fall loop and DestroyTiles read one step
      // past each inner cell.
      tiles[0][i].setType((char)0);
      tiles[ROWS-1][i].setType((char)0);
    }
    for (int i=1;i<ROWS-1;i++) {
      tiles[i][0].setType((char)0);
      tiles[i][COLS-1].setType((char)0);
    }

    try {
      DataInputStream is=new DataInputStream(this.getClass().getResourceAsStream("/"+midlet.getPackName()+".dat"));
      // Each level takes 24 bytes, so level n starts at (n-1)*24; a failed read is ignored, and
      // any unread bytes stay zero.
      is.skipBytes((midlet.getLevel()-1)*24);
      is.readFully(tmp);
      is.close();
    }
    catch (Exception ioe) { }
    int ctr=0;
    remain=0;
    for (int i=1;i<ROWS-1;i++) {
        for (int j=1;j<COLS-1;j++) {
            // Even cells take the low nibble and odd cells the high one, so byte 0x31 gives type 1
            // and then type 3 in reading order.
            if (ctr%2==0) tiles[i][j].setType((char)(tmp[ctr/2]&0xF));
            else tiles[i][j].setType((char)((tmp[ctr/2]&0xF0)>>4));
            if ((tiles[i][j].getType()>0) && (tiles[i][j].getType()<9)) remain++;
            ctr++;
        }
    }
  }
	
  /**
   * Flood fill over the four neighbours of type t: each cell entered decrements remain and
   * increments destroyed. A cell is marked 10 while it recurses, so a neighbour checking back
   * returns at once instead of looping. It then becomes 9. A lone block has no matching neighbour
   * and keeps its type, which is why tick() restores remain when destroyed is 1. Example: t at
   * (3,2) and (4,2) gives destroyed 2, remain lowered by 2, and both cells set to 9.
   */
  private void DestroyTiles(int row,int col,char t)
    {
	if (tiles[row][col].getType()!=t) return;
	remain--;destroyed++;
	if ((tiles[row+1][col].getType()==t)||
	    (tiles[row+1][col].getType()==10)) {
	    tiles[row][col].setType((char)10);
	    DestroyTiles(row+1,col,t);
	    tiles[row][col].setType((char)9);
	}
	if ((tiles[row-1][col].getType()==t)||
	    (tiles[row-1][col].getType()==10)) {
	    tiles[row][col].setType((char)10);
	    DestroyTiles(row-1,col,t);
	    tiles[row][col].setType((char)9);
        }
	if ((tiles[row][col+1].getType()==t)||
	    (tiles[row][col+1].getType()==10)) {
	    tiles[row][col].setType((char)10);
	    DestroyTiles(row,col+1,t);
	    tiles[row][col].setType((char)9);
	}
	if ((tiles[row][col-1].getType()==t)||
	    (tiles[row][col-1].getType()==10)) {
	    tiles[row][col].setType((char)10);
	    DestroyTiles(row,col-1,t);
	    tiles[row][col].setType((char)9);
	}	
    }

    private void tick()
    {
	int changed=0,row=0;
	if (remain==0) {
            // Done, next level...
            cursor.setIsHolding(false);
            moves=0;
            midlet.nextLevel();
            SetupLevel();
            undoCnt=0;
        }
	else {
            // Rows are scanned bottom-up and blocks are written into row+1, so each block falls at
            // most one row per tick; it enters a type 9 cell and leaves a type 9 cell behind.
            for (row=ROWS-2;row>0;row--) {
		for (int i=1;i<COLS-1;i++) {
                    if ((tiles[row][i].getType()>0)&&(tiles[row][i].getType()<9)) {
                        if (tiles[row+1][i].getType()==9) {
                            tiles[row+1][i].setType(tiles[row][i].getType());
                            tiles[row][i].setType((char)9);
                            changed=1;
			}
                    }
		}
            }
	    // Groups are cleared only on a tick where nothing fell, so blocks settle before they
	    // match.
	    if (changed==0) {
		for (row=1;row<ROWS-1;row++) {
                    for (int i=1;i<COLS-1;i++) {
			if ((tiles[row][i].getType()>0)&&(tiles[row][i].getType()<9)) {
                            destroyed=0;
                            DestroyTiles(row,i,tiles[row][i].getType());
                            // A lone block was counted but left in place, so its remain decrement
                            // is undone.
                            if (destroyed==1) remain++;
                            else changed=1;
                        }
                    }
		}
		if (changed==0) this.cursor.tick();
            }
        }
    }

    public char getTileType(int row,int col)
    {
	return tiles[row][col].getType();
    }
	
    private void addToUndo()
    {
        // When all 15 slots are full, the oldest snapshot is dropped by shifting the rest down one
        // slot.
        if (undoCnt>=MAX_UNDO) {
	    for (int i=0;i<MAX_UNDO-1;i++) {
		for (int j=0;j<24;j++) undos[i][j]=undos[i+1][j];
	    }
	    undoCnt--;
        }
        int ctr=0;
        for (int i=1;i<ROWS-1;i++) {
            for (int j=1;j<COLS-1;j++) {
                // Packing here puts the even cell in the high nibble (types 1 then 3 give 0x13),
                // the reverse of the level files; makeUndo reads it the same way.
                if (ctr%2==0) undos[undoCnt][ctr/2]=(byte)tiles[i][j].getType();
                else undos[undoCnt][ctr/2]=(byte)((undos[undoCnt][ctr/2]<<4)|tiles[i][j].getType());
	        ctr++;
            }
	}
	undoCnt++;
    }

    /**
     * Saves a snapshot first, then moves the block one cell left and leaves type 9 behind; the
     * target cell's type is not checked here.
     */
    public void moveTileLeft(int row,int col)
    {
        addToUndo();
        tiles[row][col-1].setType(tiles[row][col].getType());
        tiles[row][col].setType((char)9);
        moves++;
    }
    
    public void moveTileRight(int row,int col)
    {
        addToUndo();
        tiles[row][col+1].setType(tiles[row][col].getType());
        tiles[row][col].setType((char)9);
        moves++;
    }

    /**
     * Pops the newest snapshot, rebuilds the board and recounts remain from it, takes one from
     * moves and releases the cursor; does nothing when no snapshot is stored.
     */
    public void makeUndo()
    {
        if (undoCnt<=0) return;
        undoCnt--;
        int ctr=0;
        remain=0;
        for (int i=1;i<ROWS-1;i++) {
            for (int j=1;j<COLS-1;j++) {
                if (ctr%2==0) tiles[i][j].setType((char)((undos[undoCnt][ctr/2]&0xF0)>>4));
                else tiles[i][j].setType((char)(undos[undoCnt][ctr/2]&0xF));
                if ((tiles[i][j].getType()>0)&&(tiles[i][j].getType()<9)) remain++;
                ctr++;
            }
        }
        moves--;
        cursor.setIsHolding(false);
    }

    public void setShowTilesNumber(boolean show) {
      showTilesNumber=show;
    }

    public void paint(Graphics g) {
      if (showTilesNumber) {
        // With at most 48 inner cells, each count fits in a byte and has at most two digits.
        byte[] count=new byte[8];
        for (int i=0;i<8;i++) count[i]=0;
        for (int row=1;row<ROWS-1;row++) {
          for (int col=1;col<COLS-1;col++) {
            char type=tiles[row][col].getType();
            if ((type>0)&&(type<9)) count[type-1]++;
          }
        }
        drawBackground(g);
        for (int i=0;i<8;i++) {
          drawTileWithNumber(g,i,count[i]);
        }
      }
      else drawGame(g);
    }

    /** Draws the background */
    private void drawBackground(Graphics g) {
      g.setColor(0xffffff);
      g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
    }

    /** Draws the whole game */
    private void drawGame(Graphics g) {
      drawBackground(g);
      for (int i=0;i<ROWS;i++) {
          for (int j=0;j<COLS;j++) tiles[i][j].draw(g);
      }
      g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
      this.drawLevelNumber(g);
      this.drawMovesNumber(g);
      this.cursor.draw(g);
    }

    /** Draws a tile with a number under */
    private void drawTileWithNumber(Graphics g,int i,byte num) {
      int x=minx+(i+1)*10;
      g.setColor(0x000000);
      // we draw a little line under
      g.drawLine(x+2,miny+32,x+6,miny+32);
      // we draw the tile
      g.setClip(x,miny+20,10,10);
      g.drawImage(tileImage,x-10*(i+1),miny+20,Graphics.TOP|Graphics.LEFT);
      // at last, we draw the number with 1 or 2 digits
      if (num<10)
      {
          g.setClip(x+2,miny+33,5,6);
          g.drawImage(fontImage,x+2-5*(num%10),miny+33,Graphics.TOP|Graphics.LEFT);
      }
      else
      {
          g.setClip(x+2,miny+33,5,6);
          g.drawImage(fontImage,x+2-5*(num/10),miny+33,Graphics.TOP|Graphics.LEFT);
          g.setClip(x+2,miny+39,5,6);
          g.drawImage(fontImage,x+2-5*(num%10),miny+39,Graphics.TOP|Graphics.LEFT);
      }
      // Restores the full clip, which later drawing depends on.
      g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
    }

  private void drawLevelNumber(Graphics g) {
    char lv=midlet.getLevel();
    int x=minx+2, y=miny;
    if (y<0) y=0;
    if (x<0) {
      x=0;
      if (x+5>minx+10+3) x=minx+10+3-5;
    }
    g.setColor(0);
    g.drawLine(x,y,x+4,y);
    g.drawLine(x,y+30+4,x+4,y+30+4);
    int i=0;
    // For glyph i the image sits 6 pixels above the clip and 5*i pixels left, so column i of the
    // font's second row shows; the level digits below come from the first row.
    for (;i<5;i++) {
        g.setClip(x,y+i*6+1,5,6);
        g.drawImage(fontImage,x-5*i,y+6*(i-1)+1,Graphics.TOP|Graphics.LEFT);
    }
    if (lv>9) {
        g.setClip(x,y+i*6+5,5,6);
        g.drawImage(fontImage,x-5*(lv/10),y+i*6+5,Graphics.TOP|Graphics.LEFT);
        lv%=10;
        i++;
        g.setClip(x,y+i*6+5,5,6);
        g.drawImage(fontImage,x-5*(lv),y+i*6+5,Graphics.TOP|Graphics.LEFT);
    }
    else
    {
        g.setClip(x,y+i*6+5,5,6);
        g.drawImage(fontImage,x-5*lv,y+i*6+5,Graphics.TOP|Graphics.LEFT);
    }
    g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
  }

  /**
   * Draws the move count down the right edge one digit per place, then a line and a label. Leading
   * zeros are dropped by testing the full count: moves=1005 draws 1, then 0 and 0 because
   * moves>999 and moves>99 force those places, then 5; moves=42 draws only 4 and 2.
   */
  private void drawMovesNumber(Graphics g) {
    char mv=moves;
    int cw=canvas.getWidth();
    int i=0,x=maxx-5-2,y=miny;
    if (y<0) y=0;
    if (x+5>cw) {
      x=cw-5;
      if (x<maxx-10-3) x=maxx-10-3;
    }
    g.setColor(0);
    g.drawLine(x,y,x+4,y);

    if (mv>999) {
        g.setClip(x,y+i*6+1,5,6);
        g.drawImage(fontImage,x-5*(mv/1000),y+i*6+1,Graphics.TOP|Graphics.LEFT);
        mv=(char)(mv%1000);
        i++;
    }

    if ((mv>99)||(moves>999)) {
        g.setClip(x,y+i*6+1,5,6);
        g.drawImage(fontImage,x-5*(mv/100),y+i*6+1,Graphics.TOP|Graphics.LEFT);
        mv=(char)(mv%100);
        i++;
    }

    if ((mv>9)||(moves>99)) {
        g.setClip(x,y+i*6+1,5,6);
        g.drawImage(fontImage,x-5*(mv/10),y+i*6+1,Graphics.TOP|Graphics.LEFT);
        mv=(char)(mv%10);
        i++;
    }

    g.setClip(x,y+i*6+1,5,6);
    g.drawImage(fontImage,x-5*(mv),y+i*6+1,Graphics.TOP|Graphics.LEFT);
    i++;

    g.setClip(x,y+i*6+4,5,1);
    g.drawLine(x,y+i*6+4,x+4,y+i*6+4);

    // Label glyphs come from columns 5 to 9 of the font's second row; with exactly one move the
    // last glyph is left off.
    for (int j=0;j<((moves==1)?4:5);j++) {
        g.setClip(x,y+(j+i)*6+5,5,6);
        g.drawImage(fontImage,x-5*(j+5),y+6*(j+i-1)+5,Graphics.TOP|Graphics.LEFT);
    }
    g.setClip(0,0,canvas.getWidth(),canvas.getHeight());
  }

  void closePressed() {
      midlet.gameManagerMainMenu(false);
  }

  /**
   * Key codes are mapped to Canvas game actions before the cursor gets them; keyReleased passes
   * the same action with false.
   */
  public void keyPressed(int keyCode) {
      this.cursor.gameActionPressed(canvas.getGameAction(keyCode),true);
  }
    
  public void keyReleased(int keyCode) {
      this.cursor.gameActionPressed(canvas.getGameAction(keyCode),false);
  }

  public void run() {
    Thread curr=Thread.currentThread();
    try {
      // Each pass ticks and repaints only while the canvas is shown. serviceRepaints finishes the
      // paint before the elapsed time is measured, and the rest of the 200 ms period is waited
      // out: a 30 ms pass waits 170 ms, and a pass over 200 ms only yields.
      while (curr==animationThread) {
        long t=System.currentTimeMillis();
        if (canvas.isShown()) {    // if we are displaying the canvas
          // remember that the canvas has been shown
          if (!hasBeenShown) {
            hasBeenShown=true;
          }
          // we update the game
          tick();
        }
        // we refresh
        if (canvas.isShown()) {
          canvas.repaint(0,0,canvas.getWidth(),canvas.getHeight());
          canvas.serviceRepaints();
        }
        // we sleep a while if needed
        t=System.currentTimeMillis()-t;
        if (t<MILLIS_PER_TICK) {
          // synchronize and then call wait()
          synchronized (this) {
            // wait needs the monitor of this; an interrupt ends the loop through the outer catch.
            wait(MILLIS_PER_TICK-t);
          }
        }
        else Thread.yield();
      }
    }
    catch (InterruptedException e) {}
  }

  // method to call when we want to start the game
  public synchronized void start() {
    // we create and start the thread
    animationThread=new Thread(this);
    // Any older thread leaves its loop at its next check, because it no longer matches
    // animationThread.
    animationThread.start();
  }

  // method to call when we want to stop the game
  public synchronized void stop() {
    // we reset the thread
    animationThread=null;
  }

  public void pause() {
    synchronized(this) {
    }
  }

  public synchronized boolean isPaused() {
    return false;
  }

  public void resume() {
    synchronized(this) {
    }
  }

  public Canvas getCanvas() {
      return canvas;
  }

}
