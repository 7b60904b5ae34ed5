// Stand-in for Termux terminal-emulator's screen buffer: rows of text, the last mScreenRows on screen (rows 0..) and
// those above in the transcript (rows -1, -2, ...); the cursor stays on the last row.
package com.termux.terminal;

import java.util.ArrayList;
import java.util.List;

public class TerminalBuffer {

    private static final int TRANSCRIPT_ROWS = 2000;

    private final List<StringBuilder> mLines = new ArrayList<>();
    /** mWrapped.get(i): row i continues row i - 1 (the text reached the last column). */
    private final List<Boolean> mWrapped = new ArrayList<>();
    int mScreenRows;
    int mCursorColumn;

    TerminalBuffer(int screenRows) {
        mScreenRows = screenRows;
        newLine(false);
    }

    void newLine(boolean wrapped) {
        mLines.add(new StringBuilder());
        mWrapped.add(wrapped);
        mCursorColumn = 0;
        if (mLines.size() > TRANSCRIPT_ROWS + mScreenRows) {
            mLines.remove(0);
            mWrapped.remove(0);
        }
    }

    void put(char c) {
        StringBuilder line = mLines.get(mLines.size() - 1);
        while (line.length() < mCursorColumn) line.append(' ');
        if (mCursorColumn < line.length()) line.setCharAt(mCursorColumn, c);
        else line.append(c);
        mCursorColumn++;
    }

    /** Rows that have scrolled off the top of the screen into the transcript. */
    public synchronized int getActiveTranscriptRows() {
        return Math.max(0, mLines.size() - mScreenRows);
    }

    /**
     * Text from column selX1 of row selY1 to column selX2 (exclusive) of row selY2, rows clamped to the transcript and
     * screen; rows end with '\n' unless wrapped, and trailing blanks are left out.
     */
    public synchronized String getSelectedText(int selX1, int selY1, int selX2, int selY2) {
        int top = getActiveTranscriptRows();
        int from = Math.max(selY1, -top);
        int to = Math.min(selY2, mScreenRows - 1);
        StringBuilder text = new StringBuilder();
        for (int row = from; row <= to; row++) {
            int index = top + row;
            String line = index < mLines.size() ? mLines.get(index).toString() : "";
            int end = row == selY2 ? Math.min(selX2, line.length()) : line.length();
            int start = row == selY1 ? Math.min(selX1, end) : 0;
            boolean nextWrapped = index + 1 < mLines.size() && mWrapped.get(index + 1);
            String part = line.substring(start, end);
            text.append(nextWrapped ? part : part.replaceAll("\\s+$", ""));
            if (row < to && !nextWrapped) text.append('\n');
        }
        return text.toString();
    }
}
