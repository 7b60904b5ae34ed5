package com.qiniu.droidutil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs block every periodMs in scope, until the scope is cancelled. Without a scope it ticks on a
 * background scope for the life of the process.
 */
class Scheduler(
    private val periodMs: Int,
    private val scope: CoroutineScope,
    private val block: () -> Unit
) {
    constructor(periodMs: Int, block: () -> Unit) :
            this(periodMs, CoroutineScope(SupervisorJob() + Dispatchers.Default), block)

    private var job: Job? = null

    /**
     * runNow runs the first tick at once, otherwise after one period. Starting again restarts the
     * ticking. A tick that throws is logged and the ticking goes on.
     */
    fun start(runNow: Boolean) {
        job?.cancel()
        job = scope.launch {
            if (!runNow) delay(periodMs.toLong())
            while (isActive) {
                try {
                    block()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                delay(periodMs.toLong())
            }
        }
    }
}
