/*
 * Construction starts a new thread at once that calls File.renameTo and passes its boolean result
 * to the callback. That callback runs on the worker thread, which is why MoveCallback hands it to
 * a Handler.
 */
package files;

import java.io.File;

/**
 * Moves a file or folder to a new path on its own thread, started at construction, then tells
 * the callback whether it moved.
 */
public class FileMoveTask {

    public FileMoveTask(final String from, final String to, final MoveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // renameTo returns false instead of throwing when the move fails, so failure
                // reaches the callback as false.
                callback.onMoveFinished(new File(from).renameTo(new File(to)));
            }
        }).start();
    }
}
