package app.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a click selector such as {@code android\.widget\.LinearLayout > Button#submit.primary}:
 * steps from outer to inner view separated by '>', each a view name, an optional '#' id and any
 * number of '.' classes. A dot escaped as "\." belongs to the name it is in.
 */
public abstract class ClickSelectorParser {
    public static class Step {
        public String name = "";
        public String id;
        public final List<String> classes = new ArrayList<>();
    }

    public static List<Step> parse(String selector) {
        List<Step> steps = new ArrayList<>();
        for (String stepText : selector.split(">")) {
            stepText = stepText.trim();
            if (stepText.isEmpty()) continue;
            Step step = new Step();
            StringBuilder token = new StringBuilder();
            char kind = 0;
            for (int i = 0; i <= stepText.length(); i++) {
                char c = i < stepText.length() ? stepText.charAt(i) : 0;
                if (c == '\\' && i + 1 < stepText.length()) {
                    token.append(stepText.charAt(++i));
                } else if (c == '#' || c == '.' || c == 0) {
                    addToken(step, kind, token.toString());
                    token.setLength(0);
                    kind = c;
                } else {
                    token.append(c);
                }
            }
            steps.add(step);
        }
        return steps;
    }

    private static void addToken(Step step, char kind, String token) {
        if (token.isEmpty()) return;
        if (kind == '#') step.id = token;
        else if (kind == '.') step.classes.add(token);
        else step.name = token;
    }
}
