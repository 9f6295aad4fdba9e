/**
 * Settings from the JAD's attributes. The link is on when the JAD names a URL.
 */
public class Config {

    public static boolean linkEnabled = false;
    public static String linkLabel;
    public static String linkUrl;
    public static boolean stayAfterLink = false;
}
