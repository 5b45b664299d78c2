/*
 * Receives a FileMoveTask's result on its worker thread and posts a toast to the given Handler, so
 * the message appears on that handler's thread.
 */
package files;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Told by a FileMoveTask how its move ended; reports it on the handler's thread.
 */
public class MoveCallback {
    private final Context context;
    private final Handler handler;

    public MoveCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Package-private: only code in this package, such as FileMoveTask, can report a result.
     */
    void onMoveFinished(final boolean moved) {
        // A Toast needs a thread with a Looper, which the worker thread lacks; posting moves the
        // work to the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, moved ? "Rename successfully" : "Rename failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
