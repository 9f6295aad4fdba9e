/**
 * The texts of both screens.
 */
public class MenuText {

    public static String[] menuItems = {"New Game", "Continue", "Options", "Help", "About", "Exit"};
    /**
     * Index 3 is the link, drawn with Config.linkLabel.
     */
    public static String[] linkMenuItems = {"New Game", "Continue", "Options", "More Games", "Help", "About", "Exit"};
    /**
     * Topic i is /help/help<i>.txt.
     */
    public static String[] helpTopics = {"How To Play", "Holds & Nudges", "Controls", "Options"};
    /**
     * optionNames, optionLabels, optionDescriptions and optionLevels are parallel arrays indexed
     * by option number, 0 Sound and 1 Tips.
     */
    public static String[] optionNames = {"Sound", "Tips"};
    /**
     * Label index 0 means on.
     */
    public static String[][] optionLabels = {{"On", "Off"}, {"On", "Off"}};
    public static String[] optionDescriptions = {
        "Plays the sounds of the reels, the coins and the wins.",
        "Shows tips on the machine screen as you play."
    };
    /**
     * Each row matches the labels in optionLabels: On gives level 1 and Off gives 0. For the sound
     * option, Engine.applySoundLevel turns the sound off at level 0.
     */
    public static int[][] optionLevels = {{1, 0}, {1, 0}};
    /**
     * Parallel to machineDescriptions; index 1 is the standard type, matching Engine.standardMode.
     */
    public static String[] machineNames = {"Hold & Nudge", "Standard"};
    public static String[] machineDescriptions = {
        "A losing spin on a machine with holds and nudges may award some.",
        "Plain spins, with no holds or nudges on any machine."
    };
    /**
     * Indexed by the machine screen's states: 1 intro, 2 ready, 3 game over, 4 holds and nudges.
     */
    public static String[] stateTitles = {"", "Welcome", "Ready", "Game Over", "Holds & Nudges"};
    /**
     * Indexed like stateTitles, so entry 0 is empty and each following entry is the body under
     * that state's title.
     */
    public static String[] stateTexts = {
        "",
        "You start with $100.\n\nMove left and right to look at the machines, and press fire to play the one you like.",
        "Press fire on the spin button to spin the reels.\n\nThe coin button changes your bet from 1 to 3 coins, and max bet spins with 3 coins.\n\nThe Menu holds the paytable, the machine's info and the way out.",
        "No win, and no holds or nudges left. Spin again to play on.",
        "You have been given holds and nudges.\n\nPress down to reach their buttons. Hold a reel to keep it still on the next spin, or nudge a reel to move it one symbol down."
    };
    public static String[] menuItemLabels = {"Spin", "Paytable", "Info", "Exit"};
    public static String enterMachineLabel = "Enter";
    public static String labelSelect = "Select";
    public static String labelExit = "Exit";
    public static String labelBack = "Back";
    public static String labelChange = "Change";
    public static String labelClose = "Close";
    public static String labelNo = "No";
    public static String labelYes = "Yes";
    public static String labelStart = "Start";
    /**
     * These aliases take the string held by the label at class initialisation; assigning a new
     * string to labelSelect later does not change selectLabel.
     */
    public static String selectLabel = labelSelect;
    public static String backLabel = labelBack;
    public static String closeLabel = labelClose;
    public static String menuLabel = "Menu";
    /**
     * The label for returning to play is the same "Back" string.
     */
    public static String playLabel = labelBack;

    /**
     * Puts a for $0 and b for $1; "$$0" shows a dollar sign before a.
     */
    public static String format(String pattern, String a, String b) {
        // Example: format("Won $$0", "5", "") gives "Won $5". The first '$' is followed by '$', so
        // it is copied as is, and the next '$' is followed by '0', so a replaces both characters.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // At the end of the pattern the look-ahead is a space, so a trailing '$' is copied
            // unchanged.
            char next = i + 1 < pattern.length() ? pattern.charAt(i + 1) : ' ';
            if (c == '$' && next == '0') {
                result.append(a);
                // Skips the digit, so "$0" is replaced as a whole and the digit never reaches the
                // output.
                i++;
            } else if (c == '$' && next == '1') {
                result.append(b);
                i++;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
