/*
 * Static front end over one shared TermuxInner shell: it opens and closes the shell, runs one-off
 * commands, and creates or looks up named terminal sessions. Every operation except open first
 * checks the shell's isOpen and isOpening flags and fails fast while the shell is closed or still
 * opening. open has a callback form and a blocking form; the blocking form waits on a latch and
 * turns a reported error into TermuxException.
 */
package com.qiniu.qtermux;

import android.content.Context;
import android.text.TextUtils;

import com.termux.shared.errors.Errno;
import com.termux.shared.shell.command.result.CommandResult;
import com.termux.shared.shell.command.result.ResultCallback;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class QTermux {

    /**
     * Shared with QClientTerminalSession, which removes itself from this shell when it ends.
     */
    static final TermuxInner shell  = new TermuxInner();

    public static void init(Context appContext){
        shell.checkInit(appContext);
    }

    public static QClientTerminalSession findClientTerminalSessionByName(String name) {
        return shell.findClientTerminalSessionByName(name);
    }

    public static List<QClientTerminalSession> getRunningClientSession(){
        // Returns the shell's own list, not a copy, so it changes as sessions start and end.
        return shell.clientTerminalSessions;
    }


    public static CommandResult executeCMD(String cmd, String[] envs, String workDir) {
        // Blocks until the callback form reports. An immediate failure calls back synchronously,
        // so the latch is already released before waiting.
        CountDownLatch latch = new CountDownLatch(1);
        final CommandResult[] result = {null};
        executeCMD(cmd,envs,workDir,res -> {
            result[0] = res ;
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    public static void executeCMD(String cmd, String[] envs, String workDir, ResultCallback callback){
        if(!shell.isOpen || shell.isOpening){
            // While the shell is closed or opening, fails with a result carrying ERRNO_FAILED
            // rather than throwing.
            callback.onResult(new CommandResult(Errno.ERRNO_FAILED.getCode(),"shell == null"));
            return ;
        }
        shell.execute(cmd,envs,workDir,callback);
    }

    public static boolean isOpen (){
        return shell.isOpen;
    }

    public static QClientTerminalSession createTerminalSession(String name){
        if(!shell.isOpen || shell.isOpening){
            // Returns null instead of a session while the shell is not ready.
            return null;
        }
        return shell.createTerminalSession(name);
    }

    public synchronized static void open(String rootPath) throws TermuxException{
        // An empty message means success; any error text, or an interruption while waiting, is
        // thrown as TermuxException.
        String[] errMsg = new String[]{""};
        CountDownLatch latch = new CountDownLatch(1);
        open(rootPath, new Callback() {
            @Override
            public void onSuccess() {
                latch.countDown();
            }

            @Override
            public void onError(String message) {
                errMsg[0] = message ;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            errMsg[0] = e.toString();
        }
        if(!TextUtils.isEmpty(errMsg[0])){
            throw new TermuxException(errMsg[0]);
        }
    }

    public synchronized static void open(String rootPath,Callback callback) {
        // An already-open shell counts as success, while a second open during opening is reported
        // as an error rather than queued.
        if(shell.isOpen){
            callback.onSuccess();
            return ;
        }
        if(shell.isOpening){
            callback.onError("shell.isOpen");
            return ;
        }
        // Wraps the caller's callback and forwards both outcomes unchanged.
        shell.open(rootPath, new Callback() {
            @Override
            public void onError(String message) {
                callback.onError(message);
            }
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    public static void close(){
        // Closing is skipped while the shell is closed or still opening.
        if(!shell.isOpen || shell.isOpening){
            return ;
        }
        shell.close();
    }


}
