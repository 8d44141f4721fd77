/*
 * Lays out a head row and data rows of cells as text, padding each column to its widest cell.
 * Cells past the column count are left out of both the widths and the output.
 */
package jddocgen;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a JDDoc: a head, then rows filled cell by cell; toString gives it as text with
 * the columns padded to their widest cell.
 */
public class JDTable {

    private final int columns;
    private String[] head = new String[0];
    private final List<List<JDTableElement>> rows = new ArrayList<List<JDTableElement>>();

    public JDTable(int columns) {
        this.columns = columns;
    }

    public void addHead(String[] head) {
        this.head = head;
    }

    public void addRow() {
        rows.add(new ArrayList<JDTableElement>());
    }

    /**
     * Appends to the last row added, so addRow must come first; with no row yet, rows.get(-1)
     * throws IndexOutOfBoundsException.
     */
    public void addValue2CurrentRow(JDTableElement value) {
        rows.get(rows.size() - 1).add(value);
    }

    @Override
    public String toString() {
        List<String[]> lines = new ArrayList<String[]>();
        lines.add(head);
        for (List<JDTableElement> row : rows) {
            String[] line = new String[row.size()];
            for (int i = 0; i < line.length; i++) {
                line[i] = row.get(i).toString();
            }
            lines.add(line);
        }
        // A column's width is its longest cell over the head and all rows, e.g. cells "Id", "1"
        // and "2" give 2.
        int[] width = new int[columns];
        for (String[] line : lines) {
            for (int i = 0; i < line.length && i < columns; i++) {
                width[i] = Math.max(width[i], line[i].length());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String[] line : lines) {
            for (int i = 0; i < line.length && i < columns; i++) {
                // The width is kept at least 1 because "%-0s" is not a valid format; a short row
                // just ends early.
                sb.append(i == 0 ? "" : " | ").append(String.format("%-" + Math.max(width[i], 1) + "s", line[i]));
            }
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }
}
