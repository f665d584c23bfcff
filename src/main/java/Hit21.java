/*
 * Runs the application lifecycle: it builds one full-screen canvas, creates a menu controller on
 * first start, and switches the canvas between menu mode 0 and game mode 1 as the menu and game
 * call back into it. It also keeps a five-entry high-score table and a two-byte settings array in
 * memory, mirrored into the record stores STARSCORE (records 1 to 5) and SETTING (record 1). A
 * finished game reports through verifyScore, which either opens a name TextBox or returns to the
 * menu; the TextBox commands then insert the score, save it and return. Each storage method opens
 * its store and closes it before returning normally.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Hit21 extends MIDlet implements CommandListener {


    // Runtime and UI
    public Display display = null;
    public BlackjackGame game = null;
    public MenuScreen menu;
    private MainCanvas mainCanvas;

    // High score & settings storage
    public RecordStore rs;
    public TextBox textbox;
    public Command ok;
    public Command cancel;
    /**
     * Index 0 holds the best score and index 4 the lowest; slot i is stored as record ID i+1.
     */
    public String[] names = { null, null, null, null, null };
    public int[] scores = { 0, 0, 0, 0, 0 };
    /**
     * Score waiting for a name, set by verifyScore and read by sort.
     */
    public int score = 0;
    public String name = "";
    /**
     * Two flag bytes, each 0 or 1; index 0 picks the sound images and index 1 the vibration images
     * on the options screen, and getSettings may replace this array with the stored record.
     */
    public byte[] setting = new byte[2];

    // UI resources

    Image[] homeImages;

    /**
     * Loads the home-button images used on the options, help and about screens, then the stored
     * scores and settings, before building the canvas; any exception thrown in this block is
     * swallowed.
     */
    public Hit21() {
        try {
            display = Display.getDisplay(this);
            homeImages = new Image[2];
            homeImages[0] = Image.createImage("/home_n.png");
            homeImages[1] = Image.createImage("/home_h.png");
            getHighScores();
            getSettings();
            mainCanvas = new MainCanvas();
        } catch (Exception e) {
        }
    }

    public void startApp() {
        // The menu is built only once, so a later startApp after a pause reuses it and only shows
        // the canvas again.
        if (menu == null) {
            menu = new MenuScreen(this, mainCanvas, false);
            mainCanvas.menu = menu;
        }
        display.setCurrent(mainCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Requires a game to exist, because game.pause() is called unguarded. isPause decides
     * whether the menu offers Continue.
     */
    public void mainMenu(boolean isPause) {
        if (menu == null) {
            menu = new MenuScreen(this, mainCanvas, false);
            mainCanvas.menu = menu;
        }
        game.pause();
        // Must be set before setState, because state 2 sizes the list from hasSavedGame.
        menu.hasSavedGame = isPause;
        menu.setState((byte) 2);
        // Mode 0 makes the canvas paint and route input to the menu.
        mainCanvas.mode = 0;
        
    }

    public void exit() {
        
        if (game != null) {
            if (game.thread != null) {
                game.thread = null;
            }
            game = null;
        }
        if (menu != null) {
            // Clearing the menu's thread field ends its run loop, which keeps looping only while
            // that field is the running thread.
            if (menu.thread != null) {
                menu.thread = null;
            }
            menu = null;
        }
        destroyApp(true);
    }

    public void continueGame() {
        game.resume();
        mainCanvas.mode = 1;
    }

    public void newGame() {
        // Creates the game only the first time; later calls restart the same object.
        if (game == null) {
            game = new BlackjackGame(this, mainCanvas);
            mainCanvas.game = game;
        }
        game.restart();
        mainCanvas.mode = 1;
    }

    public void scoreEntry() {
        // The TextBox and its commands are built lazily and kept after OK, so a second high score
        // reuses them; Cancel discards them so the next call builds fresh ones.
        if (textbox == null) {
            textbox = new TextBox("Enter Your Name", "", 10, TextField.ANY);
            textbox.setTicker(new Ticker("You Got High Score!"));
            ok = new Command("Ok", Command.OK, 1);
            cancel = new Command("Cancel", Command.CANCEL, 1);
            textbox.addCommand(ok);
            textbox.addCommand(cancel);
            textbox.setCommandListener(this);
        }
        display.setCurrent(textbox);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == ok) {
            // An empty name leaves the TextBox on screen with nothing saved.
            if (textbox.getString() != null && textbox.getString().length() > 0) {
                name = textbox.getString();
                // Inserts into the table in memory before all five records are rewritten.
                sort();
                setHighScore();
                mainMenu(false);
                display.setCurrent(mainCanvas);
            }
        } else if (command == cancel) {
            textbox.removeCommand(ok);
            textbox.removeCommand(cancel);
            ok = null;
            cancel = null;
            textbox = null;
            mainMenu(false);
            display.setCurrent(mainCanvas);
        }
    }

    public void verifyScore(int score) {
        // Only a score strictly above the lowest entry qualifies; a tie with scores[4] goes
        // straight back to the menu.
        if (score > scores[4]) {
            this.score = score;
            scoreEntry();
        } else {
            mainMenu(false);
        }
    }

    public void sort() {
        // Example: table 50,40,30,20,10 and score 35; slot 4 becomes 35, then it swaps past 20 and
        // 30 and stops under 40, giving 50,40,35,30,20.
        if (score > scores[4]) {
            scores[4] = score;
            names[4] = name;
            // bubble the new entry up while it beats the one above it
            for (int i = 4; i > 0; i--) {
                if (scores[i] > scores[i - 1]) {
                    // The entry being moved is always the new one, so score and name are used
                    // directly.
                    scores[i] = scores[i - 1];
                    names[i] = names[i - 1];
                    scores[i - 1] = score;
                    names[i - 1] = name;
                } else {
                    // Setting i to 0 ends the loop once the new entry is in place, since every
                    // entry above it is already higher or equal.
                    i = 0;
                }
            }
        }
    }

    public void getHighScores() {
        try {
            DataInputStream dis;
            byte[] b;
            rs = RecordStore.openRecordStore("STARSCORE", true);
            // A new store gets five identical records, IDs 1 to 5, each an int score followed by a
            // UTF name.
            if (rs.getNumRecords() == 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(60);
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeInt(0);// score
                dos.writeUTF("None");// name
                dos.flush();
                dos.close();
                b = bos.toByteArray();
                bos.close();
                for (int i = 0; i < 5; i++) {
                    scores[i] = 0;
                    names[i] = "None";
                    rs.addRecord(b, 0, b.length);
                }
            } else {
                // Reads from the highest record ID down to 1, loading record i into slot i-1.
                for (int i = rs.getNextRecordID() - 1; i > 0; i--) {
                    b = rs.getRecord(i);
                    dis = new DataInputStream(new ByteArrayInputStream(b, 0, b.length));
                    scores[i - 1] = dis.readInt();
                    names[i - 1] = dis.readUTF();
                    dis.close();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(" ERROR  :" + e);
        }
    }

    public void resetHighScore() {
        try {
            rs = RecordStore.openRecordStore("STARSCORE", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(60);
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(0);// score
            dos.writeUTF("None");// name
            dos.flush();
            dos.close();
            byte[] b = bos.toByteArray();
            bos.close();
            // Overwrites records 1 to 5 in place, so the store must already hold them, as
            // getHighScores ensures on first run.
            for (int i = 1; i < 6; i++) {
                scores[i - 1] = 0;
                names[i - 1] = "None";
                rs.setRecord(i, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void setHighScore() {
        try {
            rs = RecordStore.openRecordStore("STARSCORE", true);
            // Rewrites all five slots, not only the changed one, putting slot i-1 into record i.
            for (int i = 1; i < 6; i++) {
                byte[] b;
                ByteArrayOutputStream bos = new ByteArrayOutputStream(60);
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeInt(scores[i - 1]);// score
                dos.writeUTF(names[i - 1]);// name
                dos.flush();
                dos.close();
                b = bos.toByteArray();
                bos.close();
                rs.setRecord(i, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void getSettings() {
        try {
            rs = RecordStore.openRecordStore("SETTING", true);
            // A fresh store gets one two-byte record with both flags 1, matching the values set in
            // memory.
            if (rs.getNumRecords() == 0) {
                byte[] defaults = { 1, 1 };
                rs.addRecord(defaults, 0, setting.length);
                setting[0] = 1;
                setting[1] = 1;
            } else {
                // The stored record replaces the array, so its length follows what was saved.
                setting = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void setSettings() {
        try {
            rs = RecordStore.openRecordStore("SETTING", true);
            // Record 1 is rewritten with the current flags; it exists once getSettings has run.
            rs.setRecord(1, setting, 0, setting.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

}
