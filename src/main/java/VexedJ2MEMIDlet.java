/*
 * Runs the game's life cycle and switches screens: each screen reports the user's choice back
 * through a method here, which builds or reuses the next screen and makes it current. It holds the
 * current pack and level and the nine level packs, loading saved progress at construction and
 * saving it through Settings whenever a level is finished or chosen. The GameManager exists only
 * after a new game is started, so life-cycle callbacks check it for null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

public class VexedJ2MEMIDlet extends MIDlet {
    // The MIDlet class that stores all the data

    private final MainMenu mainMenu;
    public final Settings settings;
    /**
     * Null until mainMenuNewGame; each new game replaces it.
     */
    private GameManager gameManager = null;
    /**
     * Built on demand and dropped when the pack screen closes or a choice is saved, so the next
     * visit builds it afresh.
     */
    private ChoosePackScreen choosePackScreen = null;
    /**
     * The currently selected level
     */
    private char level;
    /**
     * The currently selected level pack
     */
    private char pack;
    public static final int NUM_LEVEL_PACKS = 9;
    public LevelPack levelPacks[];
    public String keyNameFIRE, keyNameGAMEA, keyNameGAMEB;

    public VexedJ2MEMIDlet() {
        settings = new Settings(this);

        // The packs must exist before getProgressFinished writes their completed counts below.
        levelPacks = new LevelPack[NUM_LEVEL_PACKS];
        levelPacks[0] = new LevelPack("Variety4", (char) 60);
        levelPacks[1] = new LevelPack("Variety5", (char) 60);
        levelPacks[2] = new LevelPack("Variety6", (char) 60);
        levelPacks[3] = new LevelPack("Variety7", (char) 60);
        levelPacks[4] = new LevelPack("Variety8", (char) 60);
        levelPacks[5] = new LevelPack("Variety9", (char) 60);
        levelPacks[6] = new LevelPack("Variety10", (char) 60);
        levelPacks[7] = new LevelPack("Variety11", (char) 60);
        levelPacks[8] = new LevelPack("Variety12", (char) 60);

        this.level = 1;
        this.pack = 0;

        // A missing or unreadable store leaves the defaults just set.
        try {
            settings.getProgressFinished();
            settings.getProgressActual();
        } catch (Exception e) {
        }

        mainMenu = new MainMenu(this);
    }

    public char getLevel() {
        return level;
    }

    public void setLevel(byte val) {
        this.level = (char)val;
    }

    public void nextLevel() {
        // Mark this level as the highest completed if it is indeed the case
        if (this.level > levelPacks[pack].levelsCompleted) {
            levelPacks[pack].levelsCompleted = this.level;
            settings.setProgressFinished();
        }
        
        this.level++;
        // Example: finishing level 60 of a 60-level pack, with 59 recorded as completed, saves 60
        // as completed, wraps the level to 1 and shows the congratulation screen; the title then
        // reads the pack name with ":1".
        if (this.level > levelPacks[pack].maxLevel) {
            this.level = 1;
            /**
             * If the last level has just been finished, congratulate the player
             * on a job well done!
             */
            String finished =
                    "Well done!\nYou've just finished "
                    + getPackName() + " level pack!";
            TextScreen ts = new TextScreen(this, "Congratulations",
                    finished, "Back");
            Display.getDisplay(this).setCurrent(ts);
        }
        // Saving after the wrap stores level 1, so a restart begins the pack again.
        levelPacks[pack].actLevel = this.level;
        settings.setProgressActual();
        mainMenu.setTitle(getPackName() + ":" + (int)this.level);
    }

    public String getPackName() {
        return levelPacks[pack].name;
    }

    public char getPack() {
        return pack;
    }

    public void setPack(byte pack) {
        this.pack = (char)pack;
    }

    public void startApp() {
        Displayable current = Display.getDisplay(this).getCurrent();
        // getCurrent is null only before anything has been shown, which marks the first start.
        if (current == null) {
            // First startup; display the splash screen

            SplashScreen splashScreen = new SplashScreen(this, mainMenu);
            Display.getDisplay(this).setCurrent(splashScreen);
            splashScreen.start();
        } else {
            // Later startup; restart whatever was there before
            Display.getDisplay(this).setCurrent(current);
            if (gameManager != null && current == gameManager.getCanvas()) {
                // Yes, we are returning to the game itself
                gameManager.resume();
            }
        }
    }

    public void pauseApp() {
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        // destroyApp also runs from mainMenuExit, where no game may have been started.
        if (gameManager != null) {
            gameManager.stop();
        }
    }

    void gameManagerMainMenu(boolean levelCompleted) {
        if (levelCompleted) {
            // A finished level leaves no game to continue, so Continue is removed; otherwise it is
            // highlighted.
            mainMenu.deleteContinue();
        } else {
            mainMenu.selectContinue();
        }
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    void mainMenuContinue() {
        // Depends on gameManager, which mainMenuNewGame sets when it adds Continue.
        Display.getDisplay(this).setCurrent(gameManager.getCanvas());
    }

    void mainMenuNewGame() {
        Canvas canvas = makeCloseableCanvas();
        gameManager = new GameManager(this, canvas);
        ((SettableDelegate) canvas).setDelegate(gameManager);
        gameManager.start();
        Display.getDisplay(this).setCurrent(canvas);
        mainMenu.addContinue();
    }

    void mainMenuChooseLevel() {
        if (choosePackScreen == null) {
            choosePackScreen = new ChoosePackScreen(this, mainMenu);
        }

        Display.getDisplay(this).setCurrent(choosePackScreen);
    }

    void mainMenuInstructions() {
        String instructions =
                "Your goal is to get similar blocks to touch, which causes them to disappear. Once all the blocks are gone, you've solved the level and you're presented with a new level to solve." +
                "\n---\n" + "You move blocks by first 'grasping' one with " + keyNameFIRE + " and then moving it left or right. If an empty space is encountered gravity takes over and the blocks fall towards the bottom." + "\n---\n" +
                "You can undo your moves (up to " + GameManager.MAX_UNDO + ") by pressing " + keyNameGAMEA + ". Press and hold "+keyNameGAMEB+ " to see how many blocks of each type remain.";
        TextScreen ins = new TextScreen(this, "Instructions", instructions, "Back");
        Display.getDisplay(this).setCurrent(ins);
    }

    void mainMenuAbout() {
        String about =
                "Version " + getAppProperty("MIDlet-Version") + "\n"
                + "by " + getAppProperty("MIDlet-Vendor") + "\n"
                + getAppProperty("MIDlet-Description");
        TextScreen aboutScreen = new TextScreen(this, "About", about, "Back");
        Display.getDisplay(this).setCurrent(aboutScreen);
    }

    void mainMenuExit() {
        // notifyDestroyed does not make the platform call destroyApp, so it is called here first
        // to stop the game.
        destroyApp(false);
        notifyDestroyed();
    }

    void levelPackEdit(char pack) {
        Display.getDisplay(this).setCurrent(new LevelPackEditor(this,
                pack));
    }

    void levelPackEditorBack() {
        Display.getDisplay(this).setCurrent(choosePackScreen);
    }

    void choosePackScreenBack(Displayable next) {
        choosePackScreen = null;
        // Returning to the game canvas resumes it, as startApp does.
        if (gameManager != null && next == gameManager.getCanvas()) {
            gameManager.resume();
        }
        Display.getDisplay(this).setCurrent(next);
    }

    /**
     * Saving a choice stores it, updates the title and starts a fresh game at that pack and level.
     */
    void levelPackEditorSave(char pack, char level) {
        choosePackScreen = null;
        this.pack = pack;
        this.level = level;
        settings.setProgressActual();
        mainMenu.setTitle(getPackName()+":"+(int)this.level);
        mainMenuNewGame();
    }

    void splashScreenDone(Displayable next) {
        Display.getDisplay(this).setCurrent(next);
    }

    void textScreenClosed() {
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    private Canvas makeCloseableCanvas() {
        try {
            /**
             * Use the Nokia full-screen canvas only when the Nokia API is
             * present; load it by name
             */
            Class.forName("com.nokia.mid.ui.FullCanvas");
            return (Canvas) Class.forName("NokiaCloseableCanvas").newInstance();
        } catch (Exception e) {
            // Any failure, whether a missing Nokia class or an error instantiating the subclass,
            // falls back to the plain canvas.
            return new CloseableCanvas("Back");
        }
    }
}
