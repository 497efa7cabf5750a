// Stand-in for the xyz.doikki.vzplayer H5 video player engine: only its version query is called.
package xyz.doikki.vzplayer;

public class export {
    public static String GetVersion() {
        return "stand-in";
    }
}
