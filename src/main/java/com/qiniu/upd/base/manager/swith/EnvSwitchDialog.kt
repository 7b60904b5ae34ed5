/*
 * Wires three fixed buttons to the environment helper. Each click closes the dialog before
 * switching. The enabled states are read once in onCreate, so they show the environment at the
 * moment the dialog was built.
 */
package com.qiniu.upd.base.manager.swith

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.qiniu.upd.base.R

/**
 * Lets a debug build choose the server environment; the button of the current one is disabled.
 * Choosing another saves it and runs SwitchEnvHelper's callbacks (the app restarts).
 */
class EnvSwitchDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.env_switch_dialog)
        bind(R.id.dev_btn, EnvType.Dev)
        bind(R.id.beta_btn, EnvType.Beta)
        bind(R.id.release_btn, EnvType.Release)
    }

    private fun bind(id: Int, type: EnvType) {
        // The layout must contain all three ids; a missing one throws here.
        val button = findViewById<View>(id)!!
        button.isEnabled = SwitchEnvHelper.get().currentEnv != type
        button.setOnClickListener {
            dismiss()
            SwitchEnvHelper.get().switchEnv(type)
        }
    }
}
