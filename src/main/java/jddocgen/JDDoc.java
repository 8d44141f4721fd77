package jddocgen;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of captions and tables kept in the order they are added; toString gives it as
 * plain text.
 */
public class JDDoc {

    private final List<Object> elements = new ArrayList<Object>();
    private final List<Integer> numbers = new ArrayList<Integer>();

    /**
     * @param level 1 for a top caption, 2 for a caption under it, ...
     * @param numbered true to put the caption's section number (as "1.2") before its text
     */
    public void addCaptionElement(int level, String text, boolean numbered) {
        String caption = text;
        if (numbered) {
            // Pads missing levels with 0, so a level-3 caption right after "1" becomes "1.0.1".
            while (numbers.size() < level) {
                numbers.add(0);
            }
            // Drops deeper counters. After "1.2.3", a level-2 caption gives "1.3", and the next
            // level-3 caption starts again at "1.3.1".
            numbers.subList(level, numbers.size()).clear();
            // A level below 1 throws here. Unnumbered captions never touch the counters.
            numbers.set(level - 1, numbers.get(level - 1) + 1);
            StringBuilder sb = new StringBuilder();
            for (Integer n : numbers) {
                sb.append(n).append('.');
            }
            caption = sb.deleteCharAt(sb.length() - 1) + " " + text;
        }
        elements.add(caption);
    }

    public void addTable(JDTable table) {
        elements.add(table);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object element : elements) {
            sb.append(element).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
