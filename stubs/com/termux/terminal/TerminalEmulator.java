// Stand-in for Termux terminal-emulator's TerminalEmulator: turns shell output into screen rows (newline, carriage return,
// backspace, tab, wrapping at mColumns) and skips escape sequences; keeps the rows in a TerminalBuffer.
package com.termux.terminal;

public class TerminalEmulator {

    public int mColumns;
    public int mRows;

    private final TerminalBuffer mScreen;

    /** 0: text, 1: after ESC, 2: in a CSI sequence, 3: in an OSC string. */
    private int mEscapeState;

    TerminalEmulator(int columns, int rows) {
        mColumns = columns;
        mRows = rows;
        mScreen = new TerminalBuffer(rows);
    }

    public TerminalBuffer getScreen() {
        return mScreen;
    }

    void resize(int columns, int rows) {
        synchronized (mScreen) {
            mColumns = columns;
            mRows = rows;
            mScreen.mScreenRows = rows;
        }
    }

    void append(String text) {
        synchronized (mScreen) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (mEscapeState == 1) {
                    mEscapeState = c == '[' ? 2 : c == ']' ? 3 : 0;
                } else if (mEscapeState == 2) {
                    if (c >= 0x40 && c <= 0x7e) mEscapeState = 0;
                } else if (mEscapeState == 3) {
                    if (c == 7 || c == 27) mEscapeState = c == 27 ? 1 : 0;
                } else if (c == 27) {
                    mEscapeState = 1;
                } else if (c == '\n') {
                    mScreen.newLine(false);
                } else if (c == '\r') {
                    mScreen.mCursorColumn = 0;
                } else if (c == '\b') {
                    mScreen.mCursorColumn = Math.max(0, mScreen.mCursorColumn - 1);
                } else if (c == '\t') {
                    do {
                        put(' ');
                    } while (mScreen.mCursorColumn % 8 != 0);
                } else if (c >= ' ') {
                    put(c);
                }
            }
        }
    }

    private void put(char c) {
        if (mScreen.mCursorColumn >= mColumns) mScreen.newLine(true);
        mScreen.put(c);
    }
}
