package com.termux.am;

/**
 * A helper class that parses the arguments and options of a shell command line.
 */
public class ShellCommand {
    static final boolean DEBUG = false;
    static final String TAG = "ShellCommand";

    private String[] mArgs;
    private int mArgPos;
    private String mCurArgData;



    /**
     * Gets the next argument if there is any.
     * @return The argument or <code>null</code> if no other arguments.
     */
    public String getNextArg() {
        // Data attached to the last short option is handed out before the next array element.
        if (mCurArgData != null) {
            String arg = mCurArgData;
            mCurArgData = null;
            return arg;
        } else if (mArgPos < mArgs.length) {
            return mArgs[mArgPos++];
        } else {
            return null;
        }
    }

    /**
     * Gets the next argument if it is an option.
     * @return The option or <code>null</code> if the next argument is not an option.
     * @throws IllegalArgumentException if data attached to the previous option
     *     has not been consumed.
     */
    public String getNextOption() {
        if (mCurArgData != null) {
            // mArgPos was already advanced past the option that carried the attached data, so the
            // previous slot holds that option.
            String prev = mArgs[mArgPos -1];
            throw new IllegalArgumentException("No argument expected after \"" + prev + "\"");
        } else if (mArgPos >= mArgs.length) {
            return null;
        }
        String arg = mArgs[mArgPos];
        if (!arg.startsWith("-")) {
            return null;
        }
        mArgPos++;
        // "--" is consumed but reported as no option, so the caller's option loop stops and the
        // arguments after it are read as plain arguments.
        if (arg.equals("--")) {
            return null;
        }
        // A lone "-" and long options such as "--name" fall through and are returned whole, with
        // no attached data.
        if (arg.length() > 1 && arg.charAt(1) != '-') {
            if (arg.length() > 2) {
                // Short option with attached data, e.g. "-ovalue"
                mCurArgData = arg.substring(2);
                // "-ovalue" gives "-o", and the next getNextArg returns "value".
                return arg.substring(0, 2);
            } else {
                mCurArgData = null;
                return arg;
            }
        }
        mCurArgData = null;
        return arg;
    }

    /**
     * Must be called before any getter; parsing begins at index start.
     */
    public void init(String[] args, int start) {
        mArgs = args;
        mArgPos = start;
        mCurArgData = null;
    }



    /**
     * Gets the next argument and throws an exception if it does not
     * exist.
     * @return The next argument.
     * @throws IllegalArgumentException if no more arguments exist.
     */
    public String getNextArgRequired() {
        String arg = getNextArg();
        if (arg == null) {
            String prev = mArgs[mArgPos - 1];
            throw new IllegalArgumentException("Argument expected after \"" + prev + "\"");
        }
        return arg;
    }

    /**
     * Peek the next argument, but do not consume it.
     * @return Returns the next argument, or null if there isn't one.
     */
    public String peekNextArg() {
        if (mCurArgData != null) {
            return mCurArgData;
        } else if (mArgPos < mArgs.length) {
            return mArgs[mArgPos];
        } else {
            return null;
        }
    }

}
