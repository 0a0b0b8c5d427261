/*
 * Returns the fixed security questions in display order, as a new list on every call, so callers
 * may change the list they get.
 */
package talritra.video.locker.hide.vault.utils;

import java.util.ArrayList;

public class DataBinder {
    public static ArrayList<String> fetchQue() {

        ArrayList<String> queArray = new ArrayList<>();
        queArray.add("What was your childhood nickname?");
        queArray.add("What is your favorite color?");
        queArray.add("In which city were you born?");
        queArray.add("What is your dream job?");
        queArray.add("What is your favorite movie?");

        return queArray;
    }
}
