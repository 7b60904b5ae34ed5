/*
 * Wraps one named Termux terminal session and turns its screen updates into text events for
 * listeners and into results for a command awaiting output. writeCMD stores a pending callback and
 * result. Each text change then reads the rows added since the last read and appends non-prompt
 * lines to the result. When a line ends in a prompt, the result code is set and the callback fires
 * once. setCurrentSession must run before commands work; until then, and after the session ends,
 * writes fail or are ignored. Ending the session, either by the shell or by exit, unregisters it
 * from the shared shell, then notifies and drops all listeners.
 */
package com.qiniu.qtermux;

import com.termux.shared.errors.Errno;
import com.termux.shared.termux.shell.command.runner.terminal.TermuxSession;
import com.termux.shared.termux.terminal.TermuxTerminalSessionClientBase;
import com.termux.terminal.TerminalEmulator;
import com.termux.terminal.TerminalSession;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class QClientTerminalSession{

    private String sessionName = "default";

    /**
     * Null before setCurrentSession and after the session finishes; isRunning reports exactly
     * this.
     */
    private TerminalSession terminalSession = null;

    TermuxSession termuxSession = null;

    /**
     * Only one command can be awaited at a time; a new writeCMD with a callback replaces any
     * earlier pending one.
     */
    private TerminalCMDSendListener pendingCallback = null;

    private TerminalCMDResult pendingResultData = null;

    private final List<TerminalSessionListener> listeners = new LinkedList<>();

    /**
     * Installed on the terminal session so that its finish and text-change events reach this
     * object.
     */
    TermuxTerminalSessionClientBase clientBase = new TermuxTerminalSessionClientBase(){

        @Override
        public void onSessionFinished(TerminalSession finishedSession) {
            super.onSessionFinished(finishedSession);
            QClientTerminalSession.this.terminalSession = null;
            QClientTerminalSession.this.termuxSession = null;
            QTermux.shell.removeClientTerminalSession(QClientTerminalSession.this);
            for (TerminalSessionListener listener : listeners){
                listener.onSessionFinished();
            }
            listeners.clear();
        }

        @Override
        public void onTextChanged(TerminalSession changedSession) {
            getText(changedSession);
        }

    };

    /**
     * Number of transcript rows already read, so each text change reports only the rows added
     * since.
     */
    private int lastActive = 0 ;

    QClientTerminalSession(String name){
        sessionName = name;
    }

    private void getText(TerminalSession terminalSession){
        TerminalEmulator emulator = terminalSession.getEmulator();
        int activeRow = emulator.getScreen().getActiveTranscriptRows();
        // Selects full-width rows from lastActive-activeRow through row 1. E.g. with 5 rows read
        // before and 8 now, the selection starts at row -3, three rows up in the transcript, and
        // runs through the visible screen.
        String result = emulator.getScreen().getSelectedText(0,lastActive-activeRow,emulator.mColumns,1);
        // The text is made to start with a newline and not end with one, so each chunk begins on a
        // fresh line for listeners.
        if(result.endsWith("\n")){
            result = result.substring(0, result.length() - 1);
        }
        if(!result.startsWith("\n")){
            result = "\n"+result;
        }
        // Advanced so the next change starts after these rows.
        lastActive = activeRow ;

        for (TerminalSessionListener listener : listeners){
            listener.onTextAppend(result);
        }
        // With no command waiting, the text goes only to listeners.
        if(pendingCallback == null){
            return;
        }
        String[] lines = result.split("\n");
        boolean end = false;
        for (String item : lines){
            // lines echoing the sent command are not part of its output
            boolean echoed = Pattern.compile("^.*:/.* \\$ "+Pattern.quote(String.valueOf(pendingResultData.cmd))+"$").matcher(item).matches();
            // Also skips a line that ends in the root-style prompt followed by the command.
            boolean rootEchoed = item.endsWith("~ # " +pendingResultData.cmd);
            // A line ending in # is taken as a prompt and ends the command with the fixed code
            // below.
            if(item.endsWith("#")){
                end =true;
                pendingResultData.code = -100000;
            }
            // A line ending in " $" is taken as the user prompt. Text before the first "|:" is
            // parsed as the exit code, e.g. "1|:/data $" gives 1. An unparsable prefix gives the
            // same fixed code as #, and a line without the marker gives 0.
            if(item.endsWith(" $")){
                end =true;
                if(item.contains("|:")){
                    String codeStr = item.split("\\|:")[0];
                    try {
                        int code = Integer.parseInt(codeStr);
                        pendingResultData.code = code;
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        pendingResultData.code = -100000;
                    }
                }else{
                    pendingResultData.code = 0;
                }

            }
            // Once a prompt line is seen, it and any later lines in this chunk are left out of the
            // output.
            if (!end && !echoed && !rootEchoed){
                pendingResultData.outPut += (item+"\n");
            }
        }
        // Both fields are cleared before calling back, so a callback that sends its next command
        // does not have that command wiped afterwards.
        if(end){
            if (pendingCallback == null){
                throw new AssertionError();
            }else{
                TerminalCMDSendListener callback = pendingCallback;
                TerminalCMDResult data = pendingResultData;
                pendingResultData = null ;
                pendingCallback=null;
                callback.onResult(data);
            }
        }
    }

    public void addListener(TerminalSessionListener listener){
        listeners.add(listener);
    }

    /**
     * Does nothing if the session is already gone; otherwise it stops the process and does the
     * same teardown as the finished event.
     */
    public void exit(){
        if(terminalSession == null)return;
        terminalSession.finishIfRunning();
        terminalSession = null;
        termuxSession = null;
        QTermux.shell.removeClientTerminalSession(QClientTerminalSession.this);
        for (TerminalSessionListener listener : listeners){
            listener.onSessionFinished();
        }
        listeners.clear();
    }
    public String getSessionName(){
        return sessionName;
    }

    public boolean isRunning(){
        return  terminalSession!= null;
    }

    public String readOutputText(int line){
        String value = "";
        if(terminalSession == null) return value ;
        TerminalEmulator terminalEmulator = terminalSession.getEmulator();
        if(terminalEmulator == null)return value ;
        value = terminalEmulator.getScreen().getSelectedText(0,-line,terminalEmulator.mColumns,1);
        return value ;
    }

    public void removeListener(TerminalSessionListener listener){
        listeners.remove(listener);
    }

    /**
     * Routes the session's events to clientBase and sizes it to 200 columns by 1 row.
     */
    void setCurrentSession(TermuxSession termuxSession){
        this.termuxSession = termuxSession ;
        terminalSession = termuxSession.getTerminalSession();
        terminalSession.updateTerminalSessionClient(clientBase);
        terminalSession.updateSize(200,1);
        // Text shown before the session is attached is no command's output.
        lastActive = terminalSession.getEmulator().getScreen().getActiveTranscriptRows();
    }

    /**
     * Blocks until the prompt line arrives, so it must not run on the thread that delivers text
     * changes. Without a session it returns at once with a failure code, and an interruption also
     * yields ERRNO_FAILED.
     */
    public synchronized TerminalCMDResult syncWriteCMD(String cmd){
        CountDownLatch latch = new CountDownLatch(1);
        TerminalCMDResult[] data = new TerminalCMDResult[]{null};
        writeCMD(cmd,res->{
            data[0] = res ;
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            data[0] = new TerminalCMDResult();
            data[0].code = Errno.ERRNO_FAILED.getCode();
        }
        return data[0];
    }
    /**
     * Fire-and-forget: sends the command with a carriage return as Enter and leaves any pending
     * callback untouched; ignored when there is no session.
     */
    public void writeCMD(String cmd){
        if(terminalSession == null)return;
        String value = cmd + "\r";
        terminalSession.write(value);
    }

    /**
     * Without a session, the callback is called at once with ERRNO_FAILED as the code.
     */
    public synchronized void writeCMD(String cmd,TerminalCMDSendListener callback){
        if(terminalSession == null){
            TerminalCMDResult result = new TerminalCMDResult();
            result.code = Errno.ERRNO_FAILED.getCode();
            callback.onResult(result);
            return;
        }
        pendingCallback = callback;
        pendingResultData = new TerminalCMDResult();
        pendingResultData.cmd = cmd ;
        String value =cmd + "\r";
        terminalSession.write(value);
    }


}
