import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One slot machine, read from <folder>/machine.txt: its name, its description, 1 when it has holds
 * and nudges, three lines of reel symbols, one line "a b c multiplier" for each paying win line
 * (-1 matches any symbol, the first match pays), an empty line, then its help text. Its highest
 * winnings are kept under "high" and the folder's name.
 */
public class MachineData {

    /**
     * The most that a nudge counter shows.
     */
    private static final int COUNTER_MAX = 5;
    private String folder;
    private String name;
    private String description;
    private String help;
    private boolean extended;
    private int[][] reels = new int[3][];
    private Vector pays = new Vector();
    private int[] stops = new int[3];
    private int[] spinStops = new int[3];
    private boolean[] held = new boolean[3];
    private int topNudges = 0;
    private int bottomNudges = 0;
    private int extraNudges = 0;
    private boolean standard = false;
    private int highest = 0;

    public MachineData(String folder) {
        this.folder = folder;
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream(folder + "/machine.txt");
            int ch;
            while ((ch = in.read()) != -1) {
                text.append((char) ch);
            }
            in.close();
        } catch (Exception e) {
            System.out.println(folder + ": " + e);
        }
        String all = text.toString();
        Vector lines = new Vector();
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            lines.addElement(all.substring(start, end));
            start = end + 1;
        }
        name = (String) lines.elementAt(0);
        description = (String) lines.elementAt(1);
        extended = lines.elementAt(2).equals("1");
        for (int i = 0; i < 3; i++) {
            reels[i] = numbers((String) lines.elementAt(3 + i));
        }
        int line = 6;
        while (((String) lines.elementAt(line)).length() > 0) {
            pays.addElement(numbers((String) lines.elementAt(line++)));
        }
        StringBuffer helpText = new StringBuffer();
        for (line++; line < lines.size(); line++) {
            helpText.append((String) lines.elementAt(line)).append('\n');
        }
        help = helpText.toString();
        try {
            if (Storage.exists(recordName())) {
                highest = new DataInputStream(new ByteArrayInputStream(Storage.read(recordName()))).readInt();
            }
        } catch (Exception e) {
        }
    }

    private static int[] numbers(String line) {
        Vector values = new Vector();
        line = line.trim() + " ";
        int pos = 0;
        while (pos < line.length()) {
            int space = line.indexOf(' ', pos);
            if (space > pos) {
                values.addElement(new Integer(Integer.parseInt(line.substring(pos, space))));
            }
            pos = space + 1;
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) values.elementAt(i)).intValue();
        }
        return result;
    }

    private String recordName() {
        return "high" + folder.substring(1);
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHelp() {
        return help;
    }

    /**
     * Row 0 is the win line, -1 the row above it.
     */
    public int getSymbol(int reel, int row) {
        return symbolAt(reel, stops[reel] + row);
    }

    /**
     * The symbol shown before the last spin.
     */
    public int getSpinSymbol(int reel, int row) {
        return symbolAt(reel, spinStops[reel] + row);
    }

    private int symbolAt(int reel, int index) {
        int n = reels[reel].length;
        return reels[reel][(index % n + n) % n];
    }

    /**
     * Moves every unheld reel to a random stop.
     */
    public void spin() {
        for (int i = 0; i < 3; i++) {
            spinStops[i] = stops[i];
            if (!held[i]) {
                stops[i] = Engine.randomInt(reels[i].length);
            }
        }
    }

    /**
     * What the win line pays for bet, 0 for no win.
     */
    public int getPayout(int bet) {
        for (int i = 0; i < pays.size(); i++) {
            int[] pay = (int[]) pays.elementAt(i);
            boolean match = true;
            for (int reel = 0; reel < 3; reel++) {
                if (pay[reel] >= 0 && pay[reel] != getSymbol(reel, 0)) {
                    match = false;
                }
            }
            if (match) {
                return pay[3] * bet;
            }
        }
        return 0;
    }

    /**
     * Ends a result: the holds are released, and a losing result in full mode may award holds and
     * nudges. Nudges past what the counter shows wait as extra nudges.
     */
    public void settle() {
        for (int i = 0; i < 3; i++) {
            held[i] = false;
        }
        if (extended && !standard && getPayout(1) == 0 && Engine.randomInt(3) == 0) {
            topNudges = Math.min(COUNTER_MAX, topNudges + 1 + Engine.randomInt(3));
            int nudges = bottomNudges + extraNudges + 1 + Engine.randomInt(8);
            bottomNudges = Math.min(COUNTER_MAX, nudges);
            extraNudges = nudges - bottomNudges;
        }
    }

    /**
     * Holding a reel spends a hold, and releasing it gives the hold back.
     */
    public void toggleHold(int reel) {
        if (held[reel]) {
            held[reel] = false;
            topNudges++;
        } else if (topNudges > 0) {
            held[reel] = true;
            topNudges--;
        }
    }

    /**
     * Spends a nudge and moves the reel one symbol down, so the symbol above comes onto the win
     * line. An extra nudge refills the counter. False when no nudge is left.
     */
    public boolean nudge(int reel) {
        if (bottomNudges <= 0) {
            return false;
        }
        bottomNudges--;
        if (extraNudges > 0) {
            extraNudges--;
            bottomNudges++;
        }
        stops[reel] = (stops[reel] + reels[reel].length - 1) % reels[reel].length;
        return true;
    }

    public boolean isHeld(int reel) {
        return held[reel];
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isFull() {
        return !standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public int getTopNudges() {
        return topNudges;
    }

    public int getBottomNudges() {
        return bottomNudges;
    }

    public int getExtraNudges() {
        return extraNudges;
    }

    public void reset() {
        for (int i = 0; i < 3; i++) {
            stops[i] = 0;
            spinStops[i] = 0;
            held[i] = false;
        }
        topNudges = 0;
        bottomNudges = 0;
        extraNudges = 0;
    }

    public int getHighest() {
        return highest;
    }

    public void setHighest(int highest) {
        this.highest = highest;
    }

    /**
     * Keeps the highest winnings in Storage.
     */
    public void flush() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(highest);
            Storage.write(bytes.toByteArray(), recordName());
        } catch (Exception e) {
        }
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 3; i++) {
            out.writeInt(stops[i]);
            out.writeBoolean(held[i]);
        }
        out.writeInt(topNudges);
        out.writeInt(bottomNudges);
        out.writeInt(extraNudges);
        return bytes.toByteArray();
    }

    public void restore(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int i = 0; i < 3; i++) {
            stops[i] = in.readInt();
            spinStops[i] = stops[i];
            held[i] = in.readBoolean();
        }
        topNudges = in.readInt();
        bottomNudges = in.readInt();
        extraNudges = in.readInt();
    }
}
