package com.qiniu.qbaseframe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of the app's dialogs: a layout id (or -1 when a subclass makes its own view), a window
 * gravity, cancelable, and one listener that hears the clicks and the dismiss. The listener is
 * kept in a DialogHolderVM, so a dialog recreated after a configuration change keeps it.
 */
public abstract class QDialog extends DialogFragment {

    public DialogInterface mListener;
    private int gravity = android.view.Gravity.CENTER;
    private DialogHolderVM holder;

    public abstract int requestLayoutID();

    public QDialog applyGravityStyle(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public QDialog applyCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public QDialog applyListener(DialogInterface listener) {
        mListener = listener;
        if (holder != null) holder.setListener(listener);
        return this;
    }

    public DialogInterface getDialogInterface() {
        return mListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogFullScreen);
        holder = new ViewModelProvider(this).get(DialogHolderVM.class);
        // A dialog recreated after a configuration change takes back its listener; DialogFragment
        // restores cancelable itself.
        if (mListener == null) mListener = holder.getListener();
        holder.setListener(mListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = requestLayoutID();
        if (layoutId != -1) {
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
    }

    @Override
    public void onDismiss(@NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) mListener.onDismiss(this);
    }

    /**
     * Every method is a no-op by default: a listener overrides only what it needs.
     */
    public interface DialogInterface {
        default void onDismiss(DialogFragment dialog) {
        }

        default void onDialogNegativeClick(DialogFragment dialog) {
        }

        default void onDialogPositiveClick(DialogFragment dialog, Object any) {
        }

        default void onDialogPositiveClick(DialogFragment dialog) {
            onDialogPositiveClick(dialog, null);
        }
    }
}
