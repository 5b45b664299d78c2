/*
 * Returns the same five questions in a fixed order, so a question's index means the same thing
 * every time.
 */
package com.bridetia.photogallery.ModelUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The questions offered for recovering a forgotten PIN.
 */
public class SecurityQuestions {

    public static List<String> getQuestions() {
        // Arrays.asList gives a fixed-size list, so add and remove throw; each call builds a new
        // list.
        return Arrays.asList(
                "What is your favourite colour?",
                "What was the name of your first pet?",
                "In which city were you born?",
                "What is your mother's maiden name?",
                "What was the name of your first school?");
    }
}
