/*
 * One-method callback; implementers run follow-up work in onPrintCompleted.
 */
package acc.app.accapp;

/**
 * Told when PrintManager2 has printed an order on the local printer.
 */
public interface CompletionCallback {
	void onPrintCompleted();
}
