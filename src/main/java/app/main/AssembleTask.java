/*
 * Wraps an operation in a Runnable whose run just calls its refreshView, so that refresh can be
 * handed to any code that accepts a Runnable.
 */
package app.main;

import acc.app.accapp.AssembleOperation;

public final class AssembleTask implements Runnable {
    public final AssembleOperation operation;

    public AssembleTask(AssembleOperation operation) {
        this.operation = operation;
    }

    @Override
    public final void run() {
        operation.refreshView();
    }
}
