package rs.lib.mp.task;

/**
 * Does nothing on start; finishes when done() is called.
 */
public class PendingTask extends Task {
}
