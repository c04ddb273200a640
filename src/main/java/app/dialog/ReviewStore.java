/*
 * Process-wide static lists of string rows, plus the callback interface through which dialogs
 * report action keys.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;

public class ReviewStore {
    public static List<List<String>> wordBank = new ArrayList<>();
    public static List<List<String>> replayList = new ArrayList<>();
    public static List<List<String>> reviewList = new ArrayList<>();
    public interface ActionListener { public void onAction(String key); }
}
