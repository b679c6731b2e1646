/*
 * One class serves both listener roles for the push token task; kind records which role an
 * instance was built for, though both methods log whatever it holds.
 */
package app.compat;

import app.tasks.FailureListener;
import app.tasks.SuccessListener;

import logging.Log2;

/** Logs the push token task's outcome: kind 21 its success, kind 22 its failure. */
public final class TaskCallback implements SuccessListener, FailureListener {
    public final int kind;

    public TaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        Log2.tree.debug("push token = %s", result);
    }

    @Override
    public void onFailure(Exception exception) {
        Log2.error(exception);
    }
}
