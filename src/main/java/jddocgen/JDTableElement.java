/*
 * One cell's text; a null text prints as an empty cell.
 */
package jddocgen;

/**
 * One cell of a JDTable.
 */
public class JDTableElement {

    private final String text;

    public JDTableElement(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
