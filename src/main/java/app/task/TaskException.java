package app.task;

/**
 * Thrown by a loader to wrap the Exception that LoadTask reports in its place.
 */
public class TaskException extends Exception {
    public TaskException(Throwable cause) {
        super(cause);
    }
}
